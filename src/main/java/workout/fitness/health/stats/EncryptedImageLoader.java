/*
 * Decrypts image files bundled in the app's assets and shows them in ImageViews. One shared
 * instance holds the password from PasswordStore; each asset gets a key derived from that password
 * and its file name, its stream is decrypted with AES, and the bytes go to Glide. loadImage runs
 * decryption on an RxJava I/O thread and the display step on the main thread, adding the
 * subscription to the caller's CompositeDisposable so disposing it cancels the load.
 */
package workout.fitness.health.stats;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.ImageView;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

import workout.fitness.health.settings.PasswordStore;

public class EncryptedImageLoader {

    private String key;
    private static EncryptedImageLoader sharedInstance;
    private static final String TAG = "c";

    /**
     * Created lazily with no locking; only the first call's context is used to read the password,
     * and later contexts are ignored.
     */
    public static EncryptedImageLoader getInstance(Context context) {
        if (sharedInstance == null) {
            PasswordStore passwordStore = new PasswordStore(context);
            sharedInstance = new EncryptedImageLoader(passwordStore.getPassword());
        }
        return sharedInstance;
    }

    private EncryptedImageLoader(String key) {
        this.key = key;
    }

    /**
     * The view is held weakly so a pending load does not keep a closed screen alive; its context
     * is taken now because the background step needs it to open assets.
     */
    public void loadImage(WeakReference<ImageView> imageViewWeakReference, String path, CompositeDisposable disposables) {
        if (imageViewWeakReference.get() == null || imageViewWeakReference.get().getContext() == null) {
            return;
        }
        Context context = imageViewWeakReference.get().getContext();
        disposables.add(Single.fromCallable(() -> loadAssetInBackground(path, context))
                .hide()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((DecryptedAsset decryptedAsset) -> setImageBitmap(imageViewWeakReference, decryptedAsset), e -> printError(e))
        );
    }

    private DecryptedAsset loadAssetInBackground(String path, Context context) throws Exception {
        return loadAsset(path, context);
    }

    /**
     * Checked again on the main thread, since the view may have been collected while decryption
     * ran.
     */
    private static void setImageBitmap(WeakReference imageViewWeakReference, DecryptedAsset decryptedAsset) throws Exception {
        ImageView imageView = (ImageView) imageViewWeakReference.get();
        if (imageView != null && imageView.getContext() != null) {
            com.bumptech.glide.Glide.with(imageView.getContext()).asBitmap()
                    .load(decryptedAsset.data)
                    .into(imageView);
        }
    }

    private static void printError(Throwable e) throws Exception {
        e.printStackTrace();
    }

    // Each asset is encrypted with a key derived from the password, salted with the asset's file name
    public Key getKey(String fileName) {

        // 32 bytes gives a 256-bit AES key.
        return KeyDerivation.deriveKey(key, 32, fileName);
    }

    public DecryptedAsset loadAsset(String path, Context context) {

        return new DecryptedAsset(decryptAsset(path, context));
    }

    /**
     * On any of the caught exceptions the stack trace is printed and null is returned, so the
     * DecryptedAsset then carries null data.
     */
    public byte[] decryptAsset(String path, Context context) {
        AssetManager am = context.getAssets();
        byte[] fileData = null;
        try {
            InputStream input = am.open(path);
            Key key = getKey(StringUtils.fileName(path));

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Decryption happens as the stream is read, and closing the cipher stream also closes
            // the asset stream beneath it.
            CipherInputStream cipherInputStream = new CipherInputStream(input, cipher);
            fileData = readFully(cipherInputStream);
            cipherInputStream.close();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException e) {
            e.printStackTrace();
        }
        return fileData;
    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or -1; closing a ByteArrayOutputStream has no
     * effect, so the array taken before it stays valid.
     */
    public byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;

            while ((len = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            return byteArrayOutputStream.toByteArray();
        } finally {
            byteArrayOutputStream.close();
        }
    }

    class DecryptedAsset {

        DecryptedAsset(byte[] data) {
            this.data = data;
        }

        byte[] data;
    }
}
