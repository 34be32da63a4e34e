/*
 * A final class with no fields whose constructor only creates an empty LinkedList.
 */
package app.util;

import java.util.LinkedList;

public final class LinkedListHolder {
    public LinkedListHolder() {
        new LinkedList<>();
    }
}
