/*
 * Holds a file group's name and extensions, either copied from a live XML sub-configuration or set
 * directly. With a sub-configuration, onUpdate rereads both fields from it and onSave writes them
 * back into it, so the owning configuration sees the change and its own save persists it. Objects
 * built from plain values have no sub-configuration: onUpdate resets them to an empty name and
 * null extensions, and onSave does nothing.
 */
package com.melralix.common.conf;

import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class FileGroup {
    private HierarchicalConfiguration _fileGroupConfig;

    public String name;
    public String[] extensions;

    public FileGroup(HierarchicalConfiguration fileGroupConfig) {
        _fileGroupConfig = fileGroupConfig;

        update();
    }

    public FileGroup(String newName, String[] newExtensions) {
        name = newName;
        extensions = newExtensions;
    }

    public void onUpdate() {
        update();
    }

    public void onSave() {
        save();
    }

    private void reset() {
        name = "";
        extensions = null;
    }

    private void update() {
        reset();

        if (_fileGroupConfig != null) {
            name = _fileGroupConfig.containsKey("[@name]") ? _fileGroupConfig.getString("[@name]") : "";
            // getStringArray yields an empty array, not null, when the group lists no Extension
            // elements.
            extensions = _fileGroupConfig.getStringArray("Extension");
        }
    }

    private void save() {
        if (_fileGroupConfig != null) {
            // Old Extension nodes are removed before the current ones are added, or saving twice
            // would duplicate them. With null extensions the group is left with none.
            List<HierarchicalConfiguration> exts = _fileGroupConfig.configurationsAt("Extension");
            for (HierarchicalConfiguration ext : exts)
                ext.getRootNode().getParentNode().removeChild(ext.getRootNode());

            _fileGroupConfig.setProperty("[@name]", name);
            if (extensions != null)
                for (String ext : extensions)
                    _fileGroupConfig.addProperty("Extension(-1)", ext);
        }
    }
}
