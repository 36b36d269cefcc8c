// Stand-in for Realm's object store (not served as a plain library): the members that the app calls.
// Managed objects are the stored instances themselves; every commit writes all of them to one file
// under the app's files dir with Java serialization, and the first instance of a process reads it.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Realm {
    private static File sFile;
    private static ArrayList<RealmObject> sObjects;
    private boolean mClosed;

    public static synchronized Realm getInstance(Context context) {
        File file = new File(context.getFilesDir(), "default.realm");
        if (!file.equals(sFile)) {
            sFile = file;
            sObjects = new ArrayList<>();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    sObjects = (ArrayList<RealmObject>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Unreadable realm " + file, e);
                }
            }
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, sObjects);
    }

    /**
     * This stub only checks that the instance is open. Realm starts a write transaction here, and
     * its createObject and copyToRealm throw IllegalStateException outside one, which this stub
     * never checks.
     */
    public void beginTransaction() {
        checkOpen();
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sFile))) {
            out.writeObject(sObjects);
        } catch (IOException e) {
            throw new IllegalStateException("Unwritable realm " + sFile, e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
        }
    }

    /**
     * Stores and returns the given instance itself, while Realm returns a managed copy and leaves
     * the argument unmanaged.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        sObjects.add(object);
        return object;
    }

    /** Replaces the stored object with the same primary key, if there is one. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                RealmObject existing = where(object.getClass()).equalTo(field.getName(), valueOf(object, field.getName())).findFirst();
                sObjects.remove(existing);
            }
        }
        return copyToRealm(object);
    }

    public void close() {
        mClosed = true;
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance is closed");
        }
    }

    static void remove(RealmObject object) {
        sObjects.remove(object);
    }

    static Object valueOf(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(object.getClass() + " has no field " + fieldName, e);
        }
    }
}
