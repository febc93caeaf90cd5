/*
 * Exposes a file's id, name, description and an untyped list of items.
 */
package app.catalog;

import java.util.List;

public interface DriveFile {
    String getId();

    String getName();

    String getDescription();

    List getItems();
}
