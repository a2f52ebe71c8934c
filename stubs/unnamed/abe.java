/*
 * Stands in for the Facebook SDK's result callback (obfuscated "abe"), which no registry serves.
 */
package unnamed;

public interface abe<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(abg error);
}
