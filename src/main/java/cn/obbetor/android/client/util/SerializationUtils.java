/*
 * Makes deep copies by serializing an object into a byte array and reading it back. The class
 * itself cannot be instantiated.
 */
package cn.obbetor.android.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {
    private SerializationUtils() {
        // Thrown so that even a reflective constructor call cannot create an instance.
        throw new AssertionError();
    }

    /**
     * 深复制
     *
     * @param object 源对象
     * @return 新对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T object) throws IOException,
            ClassNotFoundException {
        // Every object reachable from the argument must be Serializable, or writeObject throws
        // NotSerializableException.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(object);
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (T) oi.readObject();
    }
}
