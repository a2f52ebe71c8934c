/*
 * Triggers a long click on a view after AppCore's long-press timeout, unless cancel runs first.
 * start resets the flag and posts one reusable check. The check fires only if the view is
 * attached, its window has focus and no long press has fired yet. hasTriggered reports whether
 * performLongClick returned true.
 */
package unnamed;

import android.view.View;

public class LongPressHandler {
	private View view;

	private LongPressCheck longPressCheck;
	private boolean longPressTriggered;

	public LongPressHandler(View view) {
		this.view = view;
	}

	public void start() {
		longPressTriggered = false;

		// The existing runnable is reused. Calling start twice without cancel posts it twice; the
		// flag stops the second run from firing again.
		if(longPressCheck == null) {
			longPressCheck = new LongPressCheck();
		}

		view.postDelayed(longPressCheck, AppCore.getInstance().getLongPressTimeout());
	}

	public void cancel() {
		longPressTriggered = false;

		if(longPressCheck != null) {
			view.removeCallbacks(longPressCheck);
			// Dropping the runnable makes the next start create a fresh one.
			longPressCheck = null;
		}
	}

	public boolean hasTriggered() {
		return longPressTriggered;
	}

	class LongPressCheck implements Runnable {
		@Override
		public void run() {
			if(view.getParent() != null && view.hasWindowFocus() && !longPressTriggered) {
				if(view.performLongClick()) {
					// Clears the pressed state and records the trigger only when a listener
					// handled the long click.
					view.setPressed(false);
					longPressTriggered = true;
				}
			}
		} // end of run
	}
}
