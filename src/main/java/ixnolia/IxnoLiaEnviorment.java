package ixnolia;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The environment of an agent: values read from a file in the XML form of Properties.
 */
public class IxnoLiaEnviorment extends Properties {

    public IxnoLiaEnviorment(String fileName)
    {
        try (FileInputStream in = new FileInputStream(fileName)) {
            loadFromXML(in);
        } catch (IOException ex) {
            // A missing or malformed file leaves the environment empty, and the error is only
            // printed, never thrown.
            clear();
            System.out.println("ENVIORMENT ERROR:" + fileName + ": " + ex);
        }
    }
}
