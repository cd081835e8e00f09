/*
 * App settings live in one private preferences file; only putBoolean writes to a file the caller
 * names. get and put choose the typed getter or setter from the runtime type of the value or
 * default, and anything else is handled as a string. set with encrypt on stores "enc:" followed by
 * Base64 of a random IV and the AES/CBC ciphertext, and get spots the prefix and returns the
 * plaintext. The AES key is 16 random bytes kept as Base64 in a second file, created the first
 * time it is needed.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App settings and the page's user cache in one preferences file. Values stored with
 * encrypt = true are kept AES-encrypted (key made once per install, kept in its own file) and
 * read back plain through get.
 */
public class SharedPrefsUtils {
    public static final String FILE_NAME = "app_prefs";
    private static final String KEY_FILE = "app_prefs_key";
    private static final String ENC_PREFIX = "enc:";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the stored value as the type of the default. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default's type selects the getter; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Every other default, null included, is cast to String, so a default of another non-null
        // type throws here.
        String value = sp.getString(key, (String) defaultValue);
        if (value != null && value.startsWith(ENC_PREFIX)) {
            // For a stored "enc:<Base64>" value only the part after the prefix is decrypted, and
            // the plaintext is returned.
            return decrypt(context, value.substring(ENC_PREFIX.length()));
        }
        return value;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value stores null, which SharedPreferences treats as removing the key; other
            // types such as Double are stored through String.valueOf.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    /**
     * Unlike put, this writes to the file named by the caller, not FILE_NAME.
     */
    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void set(Context context, String key, String value, boolean encrypt) {
        // For example, encrypting "abc" gives 16 IV bytes plus 16 cipher bytes, which is 32 bytes
        // or 44 Base64 characters, stored after "enc:".
        put(context, key, encrypt ? ENC_PREFIX + encrypt(context, value) : value);
    }

    private static SecretKeySpec key(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = sp.getString("key", null);
        if (stored == null) {
            // 16 random bytes make an AES-128 key.
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            // commit writes the new key synchronously, so it is on disk before anything is
            // encrypted with it.
            sp.edit().putString("key", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    private static String encrypt(Context context, String value) {
        try {
            // A new IV for each call makes the same plaintext store as different text each time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext, which decrypt expects when it reads
            // the first 16 bytes as the IV.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure is rethrown unchecked, so set fails loudly rather than storing a
            // broken value.
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(Context context, String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV and the rest is the ciphertext, matching the layout
            // written by encrypt.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, input shorter than the IV, or a key that has been
            // regenerated, gives "", so callers cannot tell this from a stored empty string.
            return "";
        }
    }
}
