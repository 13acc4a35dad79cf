/*
 * Process-wide in-memory store that hands Serializable objects between screens by key. putExtra
 * converts a value to Java serialization bytes and stores them as Base64 text. getClassExtra and
 * getClassListExtra deserialize that text again and keep the result only if it has the requested
 * type. Entries stay until remove or clear is called. resultIntent makes a result intent that
 * carries only a marker extra.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtraUtils {

	private static final String EXTRA_KEY_HAS_BUNDLE = "extra_key_has_bundle";

	private static ExtraUtils mInstance;

	private final HashMap<String, String> mExtraMap;

	private ExtraUtils() {
		mExtraMap = new HashMap<>();
	}

	public static ExtraUtils getInstance() {
		if (mInstance == null) {
			mInstance = new ExtraUtils();
		}
		return mInstance;
	}

	public static Intent resultIntent() {
		Intent resultIntent = new Intent();
		// The only extra placed here is the marker key, with the value 0.
		resultIntent.putExtra(EXTRA_KEY_HAS_BUNDLE, 0);
		return resultIntent;
	}

	public void putExtra(String key, Serializable value) {
		try {
			if (value == null) {
				// A null value is stored as a null entry, and it reads back as null, the same as a
				// missing key.
				mExtraMap.put(key, null);
			} else {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
				objectOutputStream.writeObject(value);
				String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
				mExtraMap.put(key, encoded);
			}
		} catch (Exception ignored) {
			// If serialization fails, for example because the object graph holds a
			// non-serializable field, the key is dropped. That way an older value stored under the
			// same key cannot be read back by mistake.
			mExtraMap.remove(key);
		}
	}

	private Object getSerializableExtra(String key) {
		try {
			String encoded = mExtraMap.get(key);
			if (encoded == null) {
				return null;
			}
			// Each read deserializes the text again, so every call returns a separate copy, and
			// changes to that copy never reach the stored value.
			ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, 0)));
			return objectInputStream.readObject();
		} catch (Exception e) {
			// Any decoding or class-loading error gives null, just like an absent key.
			return null;
		}
	}

	private List<Object> getListExtra(String key) {
		List<Object> list = new ArrayList<>();
		Object object = getSerializableExtra(key);
		// A stored value that is not a List gives an empty list rather than null.
		if (object instanceof List) {
			list.addAll((List) object);
		}
		return list;
	}

	public <T> T getClassExtra(String key, Class<T> target) {
		Object object = getSerializableExtra(key);
		// isInstance is false for null, so a missing or mistyped value returns null; for example,
		// storing an Integer and asking for String.class gives null.
		if (target.isInstance(object)) {
			return target.cast(object);
		}
		return null;
	}

	public <T> List<T> getClassListExtra(String key, Class<T> target) {
		List<T> list = new ArrayList<>();
		for (Object object : getListExtra(key)) {
			// Elements of other types are skipped without any signal, so the returned list can be
			// shorter than the stored one.
			if (target.isInstance(object)) {
				list.add(target.cast(object));
			}
		}
		return list;
	}

	public void remove(String key) {
		mExtraMap.remove(key);
	}

	/**
	 * Returns this so calls can be chained, as in getInstance().clear().putExtra(key, value).
	 */
	public ExtraUtils clear() {
		mExtraMap.clear();
		return this;
	}
}
