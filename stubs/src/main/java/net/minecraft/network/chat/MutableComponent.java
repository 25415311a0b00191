// Stand-in for net.minecraft.network.chat.MutableComponent, written from the mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args).setStyle(style);
        siblings.forEach(s -> c.append(s.copy()));
        return c;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : format(translate(key)));
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /**
     * Only %s and %n$s are replaced, and a missing argument becomes empty text, while Minecraft's
     * also turns %% into % and shows the raw pattern on a bad index.
     */
    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object a = i < args.length ? args[i] : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Tries each dot-separated part of the key, then minecraft, as a namespace whose en_us.json is
     * read from the classpath, while Minecraft reads its loaded language table.
     */
    private static String translate(String key) {
        for (String ns : (key + ".minecraft").split("\\.")) {
            String value = LANG.computeIfAbsent(ns, MutableComponent::load).get(key);
            if (value != null) return value;
        }
        return key;
    }

    private static Map<String, String> load(String ns) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
            if (in != null) JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to read language file for " + ns, e);
        }
        return map;
    }

    @Override public String toString() { return getString(); }
}
