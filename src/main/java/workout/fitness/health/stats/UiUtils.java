/*
 * Static helpers for Android views and screens: visibility, RxJava disposal, button tint and
 * state, sounds, progress math, theme colours, the soft keyboard, and share or chooser intents.
 * None keeps state between calls.
 */
package workout.fitness.health.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import workout.fitness.health.R;

public class UiUtils {
    /**
     * GONE removes the view from layout so neighbours close the gap, while setVisibleOrInvisible
     * uses INVISIBLE, which hides it but keeps its space.
     */
    public static void setVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void setVisibleOrInvisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null or already disposed handle is skipped, so this may be called repeatedly or before any
     * subscription exists.
     */
    public static void dispose(Disposable disposable) {
        if (isDisposed(disposable)) return;
        disposable.dispose();
    }

    /**
     * The null and disposed check goes through the Disposable overload, which CompositeDisposable
     * implements.
     */
    public static void dispose(CompositeDisposable disposable) {
        if (isDisposed(disposable)) return;
        disposable.dispose();
    }

    public static boolean isDisposed(Disposable disposable) {
        return disposable == null || disposable.isDisposed();
    }

    /**
     * Prefixes the path with the location Android maps to the app's assets folder.
     */
    public static String assetUrl(String assetPath) {
        return "file:///android_asset/" + assetPath;
    }

    /**
     * The two states differ both in whether the button takes clicks and in the tint laid over its
     * icon.
     */
    public static void setButtonState(Boolean enabled, ImageButton button, int selectedColor, int deselectedColor) {
        if (enabled) {
            enableButton(button, selectedColor);
        } else {
            disableButton(button, deselectedColor);
        }
    }

    public static void disableButton(ImageButton button, int color) {
        button.setEnabled(false);
        button.setColorFilter(color);
    }

    public static void enableButton(ImageButton button, int color) {
        button.setEnabled(true);
        button.setColorFilter(color);
    }


    /**
     * A player still playing is rewound, so the caller's player plays the sound again from the
     * start.
     */
    public static void playSound(MediaPlayer mp, Context context, int incorrect) {
        try {

        if (mp.isPlaying()) {
            mp.seekTo(0);
        }
        // Any failure is only logged.
        mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * E.g. position 2 of 5 gives 2 * 100 / 5 = 40.
     */
    public static int progressPercent(int position, int total) {
        if (total == 0) {
            return 0;
        }
        return position * 100 / total;
    }

    public static int primaryColor(Context context) {
        return context.getResources().getColor(R.color.colorPrimary);
    }

    public static int accentColor(Context context) {
        return context.getResources().getColor(R.color.colorAccent);
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, a new unattached View supplies the token argument; the null check
        // on imm skips hiding when the service is not available.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();

        if (v == null)
            v = new View(activity);

        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void startChooser(Activity activity, String title, Intent intent) {
        // The chooser is built first, but the check below tests the wrapped intent, since that is
        // the action needing a handling app.
        Intent chooser = Intent.createChooser(intent, title);
        // Verify the intent will resolve to at least one activity
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
        } else {
            Toast.makeText(activity, "You don't have app for this action", Toast.LENGTH_LONG).show();
        }
    }

    public static void shareText(String text, Activity activity) {
        // A null activity makes this a no-op.
        if (activity == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_text)));
    }

    /**
     * Builds the store listing URL for the package name, with no encoding applied to the name.
     */
    public static String playStoreUrl(String packageName) {

        return "https://play.google.com/store/apps/details?id="+ packageName;
    }
}
