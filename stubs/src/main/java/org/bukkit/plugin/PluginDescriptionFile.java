/*
 * Unlike Bukkit, which rejects a plugin.yml lacking name, version or main, this stub checks
 * nothing.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: a plug-in's plugin.yml. getPermissions gives the raw permissions
 * section here.
 */
public final class PluginDescriptionFile
{
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream)
    {
        this.yaml = new Yaml().load(stream);
    }

    public String getName()
    {
        return (String) yaml.get("name");
    }

    public String getVersion()
    {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain()
    {
        return (String) yaml.get("main");
    }

    public Map<String, Map<String, Object>> getCommands()
    {
        return section("commands");
    }

    public Map<String, Map<String, Object>> getPermissions()
    {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key)
    {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault(key, Collections.emptyMap());
    }
}
