package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: a plug-in's settings, read from YAML.
 */
public class FileConfiguration
{
    private final Map<String, Object> values;

    public FileConfiguration(InputStream stream)
    {
        Map<String, Object> loaded = new Yaml().load(stream);
        this.values = (loaded == null) ? Collections.<String, Object>emptyMap() : loaded;
    }

    /**
     * False where the key is absent or holds no boolean.
     */
    public boolean getBoolean(String path)
    {
        return Boolean.TRUE.equals(values.get(path));
    }
}
