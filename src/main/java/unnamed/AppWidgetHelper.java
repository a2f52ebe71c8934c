package unnamed;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The launcher's AppWidgetHost (one host id for the whole launcher). Its widget views pass a long
 * press on to the launcher even when the widget's own content takes the touches.
 */
public class AppWidgetHelper extends AppWidgetHost {

    public AppWidgetHelper(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherWidgetView(context);
    }

    @Override
    public void stopListening() {
        super.stopListening();
        clearViews();
    }

    /**
     * A widget view that performs a long click after the long-press timeout, whatever its content
     * does with the touch.
     */
    public static class LauncherWidgetView extends AppWidgetHostView {
        private final LongPressHandler longPressHandler;

        public LauncherWidgetView(Context context) {
            super(context);
            longPressHandler = new LongPressHandler(this);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (longPressHandler.hasTriggered()) {
                longPressHandler.cancel();
                return true;
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressHandler.cancel();
                    longPressHandler.start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressHandler.cancel();
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressHandler.cancel();
                    break;
            }
            return false;
        }

        @Override
        public void cancelLongPress() {
            super.cancelLongPress();
            longPressHandler.cancel();
        }
    }
}
