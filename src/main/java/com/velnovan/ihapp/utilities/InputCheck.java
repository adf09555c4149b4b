/*
 * Input helpers for file naming and selection: names are normalised to end in .cld and counted
 * against a directory, an InputFilter admits only letters and digits, and a check reports whether
 * a boolean selection is entirely false.
 */
package com.velnovan.ihapp.utilities;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Class used to define certain input rules, e.g. file name
 */

public class InputCheck {

    /**
     * Counts files whose name equals the normalised name ignoring case or adds a 1 to 3 digit
     * suffix in parentheses, e.g. "Log" matches Log.cld, LOG.cld and Log(12).cld. Returns 0 when
     * list gives null, as for a missing directory.
     */
    public static int checkIfFileNameExists(String newName, File mFilesDir)
    {
        FilenameFilter flt1 = getNameFilter(addCldIfNotPresent(newName));
        String[] files = mFilesDir.list(flt1);
        return files == null ? 0 :files.length;
    }

    private static FilenameFilter getNameFilter(String name)
    {
        final String filterValue = name;


        // regionMatches returns false for names shorter than 4, since the offset is then negative,
        // so short names keep their full text.
        if (name.regionMatches(name.length() - 4, ".cld", 0, 4))
            name = name.substring(0, name.length() - 4);

        final Pattern pattern = Pattern.compile(name + "\\([0-9]{1,3}\\).cld");
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return pattern.matcher(name).matches() || name.equalsIgnoreCase(filterValue);
            }
        };
    }

    public static String addCldIfNotPresent(String newFileName)
    {
        while (newFileName.endsWith(" "))
            newFileName = newFileName.substring(0, newFileName.length() - 1);

        // Example: "ab " loses its trailing space, the check fails on the negative offset, and
        // "ab.cld" results.
        if (!newFileName.regionMatches(newFileName.length() - 4, ".cld", 0, 4))
            newFileName += ".cld";
        return newFileName;
    }

    public static InputFilter getInputFilter()
    {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted text if any character is not a letter or
                // digit, so pasting "ab-1" adds nothing; null keeps the input unchanged.
                for (int i = start; i < end; i++)
                    if (!Character.isLetterOrDigit(source.charAt(i)))
                        return "";

                return null;
            }
        };
    }

    /**
     * An empty array yields true, as does one with no true entry.
     */
    public static boolean allSelectionDismissed(boolean [] selection)
    {
        boolean res = true;
        for (boolean s : selection ) {
            if (s) {
                res = false;
                break;
            }
        }
        return res;
    }
}
