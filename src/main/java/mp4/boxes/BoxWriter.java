package mp4.boxes;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Text forms of a box's parts, for {@link Box#toString()}.
 */
final class BoxWriter {

    private BoxWriter() {
    }

    /**
     * Appends the name, then the items of the box's list field, such as "edits [a, b]".
     */
    static void appendList(Box box, StringBuilder sb, String name) {
        sb.append(name).append(' ');
        for (Class<?> type = box.getClass(); type != Box.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    try {
                        sb.append(field.get(box));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
