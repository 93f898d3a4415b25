/*
 * Lets a JSON-backed model survive Java serialization. JsonModel is not Serializable, so its data
 * field is skipped by default serialization and its no-arg constructor runs on read. writeObject
 * therefore stores the JSON text in savedJson, and readObject parses it back through loadJson,
 * which also fires onChanged.
 */
package est.connection.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class SerializableModel extends JsonModel implements Serializable {
    private String savedJson;

    private void writeObject(ObjectOutputStream oos) throws IOException {
        savedJson = getData() != null ? getData().toString() : null;
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // When data was null at write time, savedJson is null and data stays null after reading.
        if (savedJson != null) {
            loadJson(savedJson);
        }
        savedJson = null;
    }
}
