package opus.converter.to.mp3.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import opus.converter.to.mp3.model.Conversion;

public class SortUtility {

    /**
     * Method to sort files by name
     *
     * @param files : list of file paths
     */
    public static ArrayList<String> sortFilesByName(ArrayList<String> files) {
        Collections.sort(files, new Comparator<String>() {
            public int compare(String s1, String s2) {
                // The whole file name after the last "/" is compared, lower-cased.
                String name1 = s1.substring(s1.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());
                String name2 = s2.substring(s2.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());
                return name1.compareTo(name2);
            }
        });
        return files;
    }

    /**
     * Method to reverse sorting of list
     *
     * @param original_conversions : list of conversions
     */
    public static ArrayList<Conversion> reverseConversions(ArrayList<Conversion> original_conversions) {
        ArrayList<Conversion> reverse_conversions = new ArrayList<>();
        // A new list is built, so the original keeps its order; an empty input gives an empty
        // list.
        for (int count = original_conversions.size() - 1, counter = 0; counter < original_conversions.size(); count--, counter++) {
            reverse_conversions.add(original_conversions.get(count));
        }
        return reverse_conversions;
    }
}
