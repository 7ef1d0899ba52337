/*
 * Checks the app's layouts against every findViewById call written in its sources, once with phone
 * resources and once with tablet resources. lookups() scans the Java sources with a regular
 * expression, and resolve() turns each cast's name into a class. inflateAll() inflates every
 * layout and checks each view it finds against its cast. It also requires that every id turns up
 * in some layout, except the plain ids the code reads only on the other kind of device.
 */
package com.cybevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybevia.appycore.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Inflates every layout of the app and checks each view the code looks up: found, and of the class it is cast to. */
@RunWith(AppTestRunner.class)
public class ResourcesTest {
    // Ids (or id:cast) the code looks up only behind DeviceHelper.isTablet() or isPhone().
    private static final Set<String> TABLET_ONLY = Set.of("fme_layout:HorizontalScrollView", "fmp_titles_container", "fp_gallery_button", "fp_item_button",
            "fp_item_scrollview", "fp_page_action_container", "lt_address", "lt_clock", "lt_weather");
    /**
     * An entry with a colon skips just the lookup cast to that simple class name. For example,
     * "fme_layout:ScrollView" skips only the ScrollView cast, so fme_layout is still checked under
     * its other cast.
     */
    private static final Set<String> PHONE_ONLY = Set.of("fme_layout:ScrollView", "fa_page_info_container", "fa_scrollview", "fp_badge", "fp_left_arrow",
            "fp_page_info_container", "fp_reward_info", "fp_reward_info_container", "fp_right_arrow", "fp_scrollview",
            "fp_terms_and_condition_content", "fp_terms_and_condition_title");
    /**
     * Group 1 is the optional cast and group 2 is the id. "(Button)
     * getView().findViewById(R.id.ok)" gives Button and ok, with the lazy middle part absorbing
     * "getView()" and its dot. A call without a cast leaves group 1 null.
     */
    private static final Pattern LOOKUP = Pattern.compile("(?:\\(\\s*([\\w.]+)\\s*\\)\\s*(?:[\\w.()]*?\\s*\\.\\s*)?)?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");

    @Test
    public void everyLayoutInflatesOnAPhone() throws Exception {
        inflateAll(TABLET_ONLY);
    }

    @Test
    @Config(qualifiers = "large")
    public void everyLayoutInflatesOnATablet() throws Exception {
        // The "large" qualifier selects the tablet resources, so phone-only lookups are skipped
        // here.
        inflateAll(PHONE_ONLY);
    }

    private static void inflateAll(Set<String> notHere) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Object[]> lookups = lookups();
        Set<String> missing = new TreeSet<>();
        // Every looked-up id starts out as missing, and it is removed once any layout contains it.
        lookups.forEach(l -> missing.add((String) l[0]));
        List<String> layouts;
        try (Stream<Path> files = Files.walk(Path.of("src/main/res"))) {
            // Takes files in every directory whose name starts with "layout", such as layout and
            // layout-large. distinct() keeps one entry per layout name, and the active
            // configuration decides which variant R.layout inflates.
            layouts = files.filter(p -> p.getParent().getFileName().toString().startsWith("layout"))
                    .map(p -> p.getFileName().toString().replace(".xml", "")).distinct().collect(Collectors.toList());
        }
        for (String layout : layouts) {
            // The FrameLayout parent lets the root's layout params resolve, while attachToRoot
            // false keeps the root detached.
            View root = LayoutInflater.from(activity).inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(activity), false);
            for (Object[] l : lookups) {
                if (notHere.contains(l[0] + ":" + ((Class<?>) l[1]).getSimpleName())) {
                    continue;
                }
                // getField throws if the id is not in R.id, which fails the test.
                View v = root.findViewById(R.id.class.getField((String) l[0]).getInt(null));
                if (v != null) {
                    assertTrue(layout + "/" + l[0] + " is a " + v.getClass().getName(), ((Class<?>) l[1]).isInstance(v));
                    missing.remove(l[0]);
                }
            }
        }
        // The ids left missing must equal the plain entries of notHere exactly. Colon entries are
        // not expected here, because the same id is still found through its other cast.
        assertEquals(notHere.stream().filter(id -> !id.contains(":")).collect(Collectors.toCollection(TreeSet::new)), missing);
    }

    /** Each findViewById(R.id.x) in the app's sources, as {id, the class it is cast to}. */
    private static List<Object[]> lookups() throws Exception {
        List<Object[]> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String source = Files.readString(file);
                Matcher m = LOOKUP.matcher(source);
                while (m.find()) {
                    // An uncast lookup only has to find a View. Duplicate lookups are kept, so an
                    // id cast two ways is checked twice.
                    out.add(new Object[] {m.group(2), m.group(1) == null ? View.class : resolve(m.group(1), source)});
                }
            }
        }
        return out;
    }

    private static Class<?> resolve(String name, String source) {
        // The name is put into the pattern without escaping. A dotted name such as a nested or
        // qualified class therefore has its dots match any character.
        Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + name + ");").matcher(source);
        Matcher pkg = Pattern.compile("package\\s+([\\w.]+);").matcher(source);
        pkg.find();
        // An import that ends in the name decides alone. Otherwise the candidates are tried in
        // order: the file's own package, android.widget, android.view, and then the name as
        // written. An unimported "(ListView)", for example, loads as android.widget.ListView.
        for (String c : imported.find() ? List.of(imported.group(1)) : List.of(pkg.group(1) + "." + name, "android.widget." + name, "android.view." + name, name)) {
            try {
                return Class.forName(c);
            } catch (ClassNotFoundException e) {
                // next candidate
            }
        }
        throw new AssertionError("no class " + name);
    }
}
