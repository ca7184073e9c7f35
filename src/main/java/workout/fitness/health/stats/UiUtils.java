package workout.fitness.health.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import io.b.b.b_2;
import io.b.b.c_2;

import workout.fitness.health.R;

public class UiUtils {
    public static void setVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void setInvisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null or already disposed handles are skipped, so calling twice is harmless.
     */
    public static void dispose(c_2 disposable) {
        if (isDisposed(disposable)) return;
        disposable.a();
    }

    /**
     * The null and disposed check goes through the c_2 overload, so b_2 must be a c_2 for this to
     * compile.
     */
    public static void dispose(b_2 disposable) {
        if (isDisposed(disposable)) return;
        disposable.a();
    }

    public static boolean isDisposed(c_2 disposable) {
        return disposable == null || disposable.b();
    }

    public static String assetUrl(String assetPath) {
        return "file:///android_asset/" + assetPath;
    }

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
     * A new player is made only if one is playing; it is local, so the caller keeps its old,
     * released reference.
     */
    public static void playSound(MediaPlayer mp, Context context, int incorrect) {
        try {

        if (mp.isPlaying()) {
            mp.stop();
            mp.release();
            mp = MediaPlayer.create(context, incorrect);
        }
        // Any failure, such as starting a released player, is only logged.
        mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position wraps at total, e.g. position 7 of 5 gives 2 * 100 / 5 = 40.
     */
    public static int progressPercent(int position, int total) {
        if (total == 0) {
            return 0;
        }
        return position % total * 100 / total;
    }

    public static int primaryColor(Context context) {
        return context.getResources().getColor(R.color.colorPrimary);
    }

    public static int accentColor(Context context) {
        return context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * With no focused view a fresh View is used, whose window token is null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();

        if (v == null)
            v = new View(activity);

        // Flag 0 hides the keyboard without extra conditions.
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void startChooser(Activity activity, String title, Intent intent) {
        Intent chooser = Intent.createChooser(intent, title);
        // Verify the intent will resolve to at least one activity
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
        } else {
            Toast.makeText(activity, "You don't have app for this action", Toast.LENGTH_LONG).show();
        }
    }

    public static void shareText(String text, Activity activity) {
        if (activity == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_text)));
    }

    public static String playStoreUrl(String packageName) {

        return "https://play.google.com/store/apps/details?id="+ packageName;
    }
}
