/*
 * Base activity that holds the drag layer, workspace and drag controller for subclasses to assign,
 * and locks or releases the screen orientation. updateOrientation pins the requested orientation
 * to the device's current position. unlockOrientation releases it at once or after a delay posted
 * to the activity's handler. Both do nothing unless rotation is allowed. The drag callbacks and
 * the hotseat, overlay and drop-bar getters default to doing nothing or returning false or null.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.Hotseat;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.view.DropTargetBar;

import unnamed.DragController;

public class DragActivity extends Activity {
    /**
     * Delay, in milliseconds, before a deferred unlockOrientation resets the requested
     * orientation.
     */
    private static final int    ROTATION_RESTORE_DELAY_MILLIS = 500;

    /**
     * Read once when the class loads: true when this tag's log level is set to VERBOSE, which
     * turns rotation on whatever the resource flag says.
     */
    public static boolean forceRotate = isDebugTagEnabled("launcher_force_rotate");
    protected DragLayer      dragLayer;
    protected Workspace      workspace;
    protected DragController dragController;

    /**
     * Bound to the thread that constructs the activity; it only carries the delayed runnable from
     * unlockOrientation, and messages sent to it trigger no action.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    public DragController getDragController() {
        return (dragController);
    }

    public DragLayer getDragLayer() {
        return (dragLayer);
    }

    public Workspace getWorkspace() {
        return (workspace);
    }

    public Workspace getActiveWorkspace() {
        return (workspace);
    }

    protected static boolean isDebugTagEnabled(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public boolean isRotationAllowed() {
        return forceRotate || getResources().getBoolean(R.bool.allow_rotation);
    }

    /**
     * Turns the configuration orientation plus the display rotation into the ActivityInfo constant
     * that holds the screen where it is now.
     */
    private int getOrientationForRotation(int orientation) {
        Display display = getWindowManager().getDefaultDisplay();

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // the configuration orientation is swapped at these rotations
                orientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
                        : Configuration.ORIENTATION_LANDSCAPE;
                break;
            // An unrecognised rotation value is treated as landscape.
            default:
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
        }

        // activity orientations in the order of the display rotations
        int[] oriMap = {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        };
        // Example on a phone turned to 90 degrees: the configuration says landscape, the swap
        // makes it portrait, the offset is 0, and index (1 + 0) % 4 = 1 gives landscape. At 270
        // degrees the index is 3, giving reverse landscape. A device that is landscape at rotation
        // 0 gets offset 1 and also lands on landscape.
        int indexOffset = orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
        return oriMap[(display.getRotation() + indexOffset) % 4];
    }

    public void updateOrientation() {
        if (isRotationAllowed()) {
            int orientation = getResources().getConfiguration().orientation;
            int actRq = getOrientationForRotation(orientation);
            setRequestedOrientation(actRq);
        }
    }

    public void onRotationChanged(int rotation) {
    }

    public boolean isDropTarget(View v) {
        return false;
    }

    public Hotseat getHotseat() {
        return null;
    }

    public View getDragOverlay() {
        return null;
    }

    public DropTargetBar getDropTargetBar() {
        return null;
    }

    /**
     * UNSPECIFIED lets the system choose the orientation again; the delayed form posts that reset
     * to the handler instead of applying it now.
     */
    public void unlockOrientation(boolean isImmediately) {
        if (isRotationAllowed()) {
            if (isImmediately) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                        }
                                    },
                        ROTATION_RESTORE_DELAY_MILLIS);
            }
        }
    }

    /**
     * Drag lifecycle hooks with empty default bodies; isInDragMode reports false here.
     */
    public void onDragStart() {
    }

    public void onDragEnd() {
    }

    public void onDragCancelled() {
    }

    public void onDragFinished() {
    }

    public boolean isInDragMode() {
        return (false);
    }
}
