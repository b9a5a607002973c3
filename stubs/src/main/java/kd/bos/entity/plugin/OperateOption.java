package kd.bos.entity.plugin;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's operation option: variables shared by an operation's validators and plug-in. */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
