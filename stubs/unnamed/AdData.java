/*
 * Stand-in for the native-ad SDK's loaded ad (title, body, call to action, cover and icon
 * images, click tracking on a registered view). The AdLoader stand-in answers every request
 * with "no fill", so no AdData is made in this build; the members are those the app calls.
 */
package unnamed;

import android.view.View;

public class AdData extends AdObject {

    /** An image asset of an ad. */
    public static class AdImage {
        private final String url;

        public AdImage(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /** The asset is known by its URL alone; the app loads the bitmap itself. */
        public void load() {
        }
    }

    /** A view asset of an ad (media or icon view). */
    public static class AssetView {
        /** Nothing to draw: no ad content is shown. */
        public void render() {
        }
    }

    private final String title;
    private final String body;
    private final String callToAction;
    private final AdImage coverImage;
    private final AdImage iconImage;
    private AdClickCallback clickCallback;
    private View registeredView;

    public AdData(String title, String body, String callToAction, AdImage coverImage, AdImage iconImage) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.coverImage = coverImage;
        this.iconImage = iconImage;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public AdImage getCoverImage() {
        return coverImage;
    }

    public AdImage getIconImage() {
        return iconImage;
    }

    public AssetView getMediaView() {
        return new AssetView();
    }

    public AssetView getIconView() {
        return new AssetView();
    }

    /** Text and images are held in memory; nothing is fetched. */
    public void load() {
    }

    public void loadTitle() {
    }

    public void loadBody() {
    }

    public void show() {
    }

    public void setAdClickCallback(AdClickCallback callback) {
        clickCallback = callback;
    }

    /** A click on the view is reported to the click callback. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    void performClick() {
        if (clickCallback != null) {
            clickCallback.onAdClicked(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        clickCallback = null;
    }
}
