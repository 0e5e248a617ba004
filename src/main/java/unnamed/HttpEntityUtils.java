package unnamed;

import java.lang.reflect.Field;
import java.net.InetAddress;

import org.apache.http.HttpEntity;
import org.apache.http.HttpInetConnection;
import org.apache.http.conn.BasicManagedEntity;

/**
 * What a response entity tells of the connection it came over.
 */
public class HttpEntityUtils {

    /**
     * The address of the server that sent the entity: the client wraps a response entity in a
     * BasicManagedEntity that holds its connection while the content is not read. Null when the
     * entity has no connection (another kind of entity, or its connection already released).
     */
    public static InetAddress getRemoteAddress(HttpEntity entity) {
        if (entity instanceof BasicManagedEntity) {
            try {
                Field field = BasicManagedEntity.class.getDeclaredField("managedConn");
                field.setAccessible(true);
                Object connection = field.get(entity);
                if (connection instanceof HttpInetConnection) {
                    return ((HttpInetConnection) connection).getRemoteAddress();
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return null;
    }
}
