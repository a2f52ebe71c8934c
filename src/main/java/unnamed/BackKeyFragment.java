/*
 * Base fragment whose host must implement KeyBackHandler; on each start the fragment registers
 * itself with that handler, and subclasses answer back presses through handleBackKey.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BackKeyFragment extends Fragment {

    protected KeyBackHandler backKeyHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other context fails at once with a RuntimeException.
        if (!(context instanceof KeyBackHandler)) {
            throw new RuntimeException(context.toString()
                    + " must implement IHandleOnKeyBack");
        }
        backKeyHandler = (KeyBackHandler) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        backKeyHandler.setBackKeyFragment(this);
    }

    public abstract boolean handleBackKey();
}
