package net.gardevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds link description rows from the parsed catalog arrays, collects unique
 * names from them, and merges links into the link map file.
 */
public final class NetworkScanner {

        /**
         * Builds one row per non-null value in column 40, where scan[i][0] holds keys and
         * scan[i][1] holds values. Each row is normally "v40,v39,path,,ports42,ports41". v39 is
         * the column-39 value whose key ends like the column-40 key, and path is lookupPackagePath
         * of the column-28 value. The two port fields are resolved through column 30. Returns a
         * list of the joined string and a Boolean that is true only when at least one row was
         * built. Every column read must hold a null entry before the array ends.
         */
        private static ArrayList buildLinkEntries(String[][][] scan) {
                ArrayList nyRow = new ArrayList();
                String matRow = "";
                boolean bwAdded = false;
                try {
                        // Rows are joined with '|'; the fields of a row are comma-separated
                        int i = 0;
                        int j = 0;
                        while (true) {
                                // Stops at the first null value, so rows after a gap are never
                                // read. An empty column 40 gives "" and false.
                                if (scan[i][1][40] == null)
                                        break;
                                bwAdded = true;
                                matRow = (i == 0) ? scan[i][1][40] : matRow + "|" + scan[i][1][40];
                                boolean equal = false;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][39] == null)
                                                break;
                                        // Names are compared by their last dot-separated part,
                                        // e.g. "sw.a.eth0" matches "h.eth0" on "eth0". A key
                                        // without a dot is compared whole, since lastIndexOf gives
                                        // -1. The first match wins and leaves j pointing at it.
                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][39].substring(
                                                                        scan[j][0][39].lastIndexOf(".") + 1,
                                                                        scan[j][0][39].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                // Without a column-39 match the field stays empty, but its comma
                                // is still written so later fields keep their positions.
                                if (equal) {
                                        matRow = matRow + "," + scan[j][1][39];
                                } else {
                                        matRow = matRow + ",";
                                }
                                // Both this lookup and the column-42 and column-41 blocks below
                                // read the shared scan array; none of them change it.
                                matRow = matRow + "," + lookupPackagePath(scan, scan[i][1][28]);
                                // The fourth field is always empty.
                                matRow = matRow + ",,";
                                equal = false;
                                // Shared by every item of the list below, so ':' goes only between
                                // values that were found. For example, "1, 5, 9" where 5 has no
                                // entry gives "A:C".
                                boolean first_port_number = true;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][42] == null)
                                                break;
                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][42].substring(
                                                                        scan[j][0][42].lastIndexOf(".") + 1,
                                                                        scan[j][0][42].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                if (equal) {
                                        // "ALL" takes every column-30 value in row order, joined
                                        // with ':'. The underscore replacement is applied only in
                                        // the list, range and single-value branches.
                                        if (scan[j][1][42].equals("ALL")) {
                                                String pom_ = "";
                                                int k = 0;
                                                while (true) {
                                                        if (scan[k][1][30] == null)
                                                                break;

                                                        if (first_port_number) {
                                                                pom_ = scan[k][1][30];
                                                        } else {
                                                                pom_ = pom_
                                                                                + ":"
                                                                                + scan[k][1][30];
                                                        }

                                                        first_port_number = false;
                                                        k++;

                                                }
                                                matRow = matRow + pom_;

                                        } else if (scan[j][1][42].indexOf(",") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_1 = scan[j][1][42].split("\\,");
                                                for (int k = 0; k < tmp_1.length; k++) {
                                                        tmp_1[k] = tmp_1[k].trim();
                                                        if (tmp_1[k].indexOf("-") < 0) {
                                                                boolean eqeq = false;
                                                                int m = 0;
                                                                while (true) {
                                                                        if (scan[m][0][30] == null)
                                                                                break;

                                                                        String tmp = scan[m][0][30].substring(
                                                                                        scan[m][0][30].lastIndexOf(".")
                                                                                                        + 1,
                                                                                        scan[m][0][30].length());
                                                                        if (tmp_1[k].equals(tmp)) {
                                                                                eqeq = true;
                                                                                break;
                                                                        }
                                                                        m++;

                                                                }

                                                                if (eqeq) {
                                                                        if (first_port_number) {
                                                                                pom_ = scan[m][1][30];
                                                                        } else {
                                                                                pom_ = pom_
                                                                                                + ":"
                                                                                                + scan[m][1][30];
                                                                        }

                                                                        first_port_number = false;
                                                                }
                                                        } else {
                                                                String[] tmp_2 = tmp_1[k].split("-");
                                                                // Both ends must be decimal integers, or
                                                                // NumberFormatException drops the whole result. If
                                                                // start is greater than end, nothing is added. For
                                                                // example, "3-5" looks for column-30 keys ending in
                                                                // "3", "4" and "5".
                                                                int start_num = Integer.valueOf(
                                                                                tmp_2[0]);
                                                                int end_num = Integer.valueOf(
                                                                                tmp_2[1]);
                                                                for (int n = start_num; n <= end_num; n++) {
                                                                        boolean eqeq = false;
                                                                        String n_str = String.valueOf(n);
                                                                        int m = 0;
                                                                        while (true) {
                                                                                if (scan[m][0][30] == null)
                                                                                        break;

                                                                                String tmp = scan[m][0][30].substring(
                                                                                                scan[m][0][30].lastIndexOf(
                                                                                                                ".")
                                                                                                                + 1,
                                                                                                scan[m][0][30].length());
                                                                                if (n_str.equals(tmp)) {
                                                                                        eqeq = true;
                                                                                        break;
                                                                                }
                                                                                m++;

                                                                        }

                                                                        if (eqeq) {
                                                                                if (first_port_number) {
                                                                                        pom_ = scan[m][1][30];
                                                                                } else {
                                                                                        pom_ = pom_
                                                                                                        + ":"
                                                                                                        + scan[m][1][30];
                                                                                }

                                                                                first_port_number = false;
                                                                        }
                                                                }
                                                        }
                                                }
                                                // Spaces in the found values become '_'.
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;

                                        } else if (scan[j][1][42].indexOf("-") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_ = scan[j][1][42].split("-");
                                                int start_num = Integer.valueOf(
                                                                tmp_[0]);
                                                int end_num = Integer.valueOf(
                                                                tmp_[1]);
                                                for (int k = start_num; k <= end_num; k++) {
                                                        boolean eqeq = false;
                                                        String k_str = String.valueOf(k);
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (k_str.equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                if (first_port_number) {
                                                                        pom_ = scan[m][1][30];
                                                                } else {
                                                                        pom_ = pom_
                                                                                        + ":"
                                                                                        + scan[m][1][30];
                                                                }

                                                                first_port_number = false;
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else {
                                                // A non-empty value is looked up as one column-30
                                                // key. An empty value adds a comma here.
                                                if (!scan[j][1][42].equals("") && scan[j][1][42] != null) {
                                                        String pom_ = "";
                                                        boolean eqeq = false;
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (scan[j][1][42].equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                pom_ = scan[m][1][30];
                                                        }
                                                        pom_ = pom_.replaceAll(" ", "_");
                                                        matRow = matRow + pom_;
                                                } else {
                                                        matRow = matRow + ",";
                                                }
                                        }
                                } else {
                                        // No column-42 entry for this name leaves the field empty.
                                        matRow = matRow + ",";
                                }
                                // Separates the column-42 ports from the column-41 ports.
                                matRow = matRow + ",";

                                equal = false;
                                // Reset so the column-41 list starts without a leading ':'.
                                first_port_number = true;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][41] == null)
                                                break;

                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][41].substring(
                                                                        scan[j][0][41].lastIndexOf(".") + 1,
                                                                        scan[j][0][41].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                if (equal) {
                                        // Same rules as the column-42 block, applied to column 41.
                                        if (scan[j][1][41].equals("ALL")) {
                                                String pom_ = "";
                                                int k = 0;
                                                while (true) {
                                                        if (scan[k][1][30] == null)
                                                                break;

                                                        if (first_port_number) {
                                                                pom_ = scan[k][1][30];
                                                        } else {
                                                                pom_ = pom_
                                                                                + ":"
                                                                                + scan[k][1][30];
                                                        }

                                                        first_port_number = false;
                                                        k++;

                                                }
                                                matRow = matRow + pom_;
                                        } else if (scan[j][1][41].indexOf(",") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_1 = scan[j][1][41].split("\\,");
                                                for (int k = 0; k < tmp_1.length; k++) {
                                                        tmp_1[k] = tmp_1[k].trim();
                                                        if (tmp_1[k].indexOf("-") < 0) {
                                                                boolean eqeq = false;
                                                                int m = 0;
                                                                while (true) {
                                                                        if (scan[m][0][30] == null)
                                                                                break;

                                                                        String tmp = scan[m][0][30].substring(
                                                                                        scan[m][0][30].lastIndexOf(".")
                                                                                                        + 1,
                                                                                        scan[m][0][30].length());
                                                                        if (tmp_1[k].equals(tmp)) {
                                                                                eqeq = true;
                                                                                break;
                                                                        }
                                                                        m++;

                                                                }

                                                                if (eqeq) {
                                                                        if (first_port_number) {
                                                                                pom_ = scan[m][1][30];
                                                                        } else {
                                                                                pom_ = pom_
                                                                                                + ":"
                                                                                                + scan[m][1][30];
                                                                        }

                                                                        first_port_number = false;
                                                                }
                                                        } else {
                                                                String[] tmp_2 = tmp_1[k].split("-");
                                                                int start_num = Integer.valueOf(
                                                                                tmp_2[0]);
                                                                int end_num = Integer.valueOf(
                                                                                tmp_2[1]);
                                                                for (int n = start_num; n <= end_num; n++) {
                                                                        boolean eqeq = false;
                                                                        String n_str = String.valueOf(n);
                                                                        int m = 0;
                                                                        while (true) {
                                                                                if (scan[m][0][30] == null)
                                                                                        break;

                                                                                String tmp = scan[m][0][30].substring(
                                                                                                scan[m][0][30].lastIndexOf(
                                                                                                                ".")
                                                                                                                + 1,
                                                                                                scan[m][0][30].length());
                                                                                if (n_str.equals(tmp)) {
                                                                                        eqeq = true;
                                                                                        break;
                                                                                }
                                                                                m++;

                                                                        }

                                                                        if (eqeq) {
                                                                                if (first_port_number) {
                                                                                        pom_ = scan[m][1][30];
                                                                                } else {
                                                                                        pom_ = pom_
                                                                                                        + ":"
                                                                                                        + scan[m][1][30];
                                                                                }

                                                                                first_port_number = false;
                                                                        }
                                                                }
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else if (scan[j][1][41].indexOf("-") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_ = scan[j][1][41].split("-");
                                                int start_num = Integer.valueOf(
                                                                tmp_[0]);
                                                int end_num = Integer.valueOf(
                                                                tmp_[1]);
                                                for (int k = start_num; k <= end_num; k++) {
                                                        boolean eqeq = false;
                                                        String k_str = String.valueOf(k);
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (k_str.equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                if (first_port_number) {
                                                                        pom_ = scan[m][1][30];
                                                                } else {
                                                                        pom_ = pom_
                                                                                        + ":"
                                                                                        + scan[m][1][30];
                                                                }

                                                                first_port_number = false;
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else {
                                                // In this block an empty value adds nothing.
                                                if (!scan[j][1][41].equals("") && scan[j][1][41] != null) {
                                                        String pom_ = "";
                                                        boolean eqeq = false;
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (scan[j][1][41].equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                pom_ = scan[m][1][30];
                                                        }
                                                        pom_ = pom_.replaceAll(" ", "_");
                                                        matRow = matRow + pom_;
                                                }
                                        }
                                } else {
                                        matRow = matRow + ",";
                                }
                                i++;
                        }
                        nyRow.add(matRow);
                        nyRow.add(bwAdded);
                } catch (NumberFormatException ex) {
                        nyRow.add("");
                        nyRow.add(false);
                }
                return nyRow;
        }

        /**
         * Builds the "address/value" list for an entry of column 0, joining several
         * matches from column 7 with ':'.
         *
         * @param bi      the full catalog
         * @param c2_path not used
         * @param m_path  name to look up in column 0; if {@code null}, {@code k} is used as the index
         * @param k       index into column 0 when {@code m_path} is {@code null}
         * @return the joined list, or {@code ""} if {@code m_path} is not found
         */

        private static String findClassPath(String[][][] bi, String c2_path, String m_path, int k) {
                String ipno = "";
                int kp = k;

                if (m_path != null) {
                        boolean f_kp = false;
                        int i = 0;
                        while (true) {
                                // The loop ends on a null value in column 0, while the name is
                                // read from the key. The first key whose last part equals m_path
                                // wins.
                                if (bi[i][1][0] == null)
                                        break;
                                String ad = bi[i][0][0].substring(bi[i][0][0].lastIndexOf(".") + 1,
                                                bi[i][0][0].length());
                                if (ad.equals(m_path)) {
                                        f_kp = true;
                                        kp = i;
                                        break;
                                }
                                i++;
                        }
                        // An unknown m_path gives "" without reading column 7.
                        if (!f_kp)
                                return ipno;
                }

                // Every column-7 row whose value equals this short name adds one "address/value"
                // item.
                String sys = bi[kp][0][0].substring(bi[kp][0][0].lastIndexOf(".") + 1,
                                bi[kp][0][0].length());
                boolean first_ipno = true;
                int i = 0;
                while (true) {
                        if (bi[i][1][7] == null)
                                break;
                        if (sys.equals(bi[i][1][7])) {
                                // Keep the last four dot-separated parts of the key
                                String pom_ = "";
                                String[] tmp_1 = bi[i][0][7].split("\\.");
                                pom_ = tmp_1[tmp_1.length - 4];
                                for (int j = tmp_1.length - 3; j < tmp_1.length; j++) {
                                        pom_ = pom_ + "." + tmp_1[j];
                                }
                                if (first_ipno) {
                                        ipno = pom_ + "/" + bi[i][1][8];
                                } else {
                                        ipno = ipno + ":"
                                                        + pom_ + "/"
                                                        + bi[i][1][8];
                                }
                                first_ipno = false;

                        }

                        i++;
                }

                return ipno;
        }

        /**
         * Finds {@code mo} in column 21 (or, if that column is empty, column 17) and
         * resolves the matching entry through {@link #findClassPath}.
         *
         * @param scan the full catalog array
         * @param mo   name to look up
         * @return the resolved list, or {@code ""} if not found
         */
        private static String lookupPackagePath(String[][][] scan, String mo) {
                String ipno = "";

                boolean f_kp = false;
                int i = 0;
                // Column 21 is used whenever its first key is present. Column 17 is tried only
                // when column 21 is empty, not when column 21 merely has no match.
                if (scan[0][0][21] != null) {
                        String otheritc_telno = "";
                        while (true) {
                                if (scan[i][0][21] == null)
                                        break;
                                String[] pom_1 = scan[i][0][21].split("\\.");
                                // Compares the second-to-last dot-separated part, e.g. "x.r7.if"
                                // gives "r7". A key with no dot throws
                                // ArrayIndexOutOfBoundsException.
                                otheritc_telno = pom_1[pom_1.length - 2];
                                if (otheritc_telno.equals(mo)) {
                                        f_kp = true;
                                        break;
                                }
                                i++;
                        }
                        if (f_kp) {
                                // The matched value is passed as the column-0 name. If that value
                                // is null, findClassPath uses row 0 of column 0.
                                ipno = findClassPath(scan, null, scan[i][1][21], 0);
                        }
                } else if (scan[0][0][17] != null) {
                        String klas = "";
                        while (true) {
                                if (scan[i][0][17] == null)
                                        break;
                                // Column 17 compares the last part, not the second-to-last.
                                klas = scan[i][0][17].substring(scan[i][0][17].lastIndexOf(".") + 1,
                                                scan[i][0][17].length());
                                if (klas.equals(mo)) {
                                        f_kp = true;
                                        break;
                                }
                                i++;
                        }
                        if (f_kp)
                                ipno = findClassPath(scan, null, scan[i][1][17], 0);
                }
                return ipno;
        }

        /**
         * Collects the unique last name parts from columns 16, 18 and 17.
         *
         * @param scan the full catalog array
         * @return null-terminated array of unique names
         */

        private static String[] collectNames(String[][][] scan) {
                // Names keep first-seen order, column 16, then 18, then 17. Because addUnique
                // keeps a null after the last name, at most maxDevices - 1 distinct names fit.
                String[] hits = new String[ScanConfig.maxDevices];
                String klas = "";
                int i = 0;
                while (true) {
                        // Stops on a null key, so a gap in column 16 hides every later entry of
                        // that column.
                        if (scan[i][0][16] == null)
                                break;
                        klas = scan[i][0][16].substring(scan[i][0][16].lastIndexOf(".") + 1,
                                        scan[i][0][16].length());

                        hits = addUnique(klas, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][18] == null)
                                break;
                        klas = scan[i][0][18].substring(scan[i][0][18].lastIndexOf(".") + 1,
                                        scan[i][0][18].length());
                        hits = addUnique(klas, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][17] == null)
                                break;

                        klas = scan[i][0][17].substring(scan[i][0][17].lastIndexOf(".") + 1,
                                        scan[i][0][17].length());

                        hits = addUnique(klas, hits);
                        i++;
                }

                return hits;
        }

        /**
         * Collects unique names from column 20 (last name part) and column 21
         * (second-to-last name part).
         *
         * @param scan the full catalog array
         * @return null-terminated array of unique names
         */
        private static String[] collectOtherNames(String[][][] scan) {
                String[] hits = new String[ScanConfig.maxDevices];

                int i = 0;
                while (true) {
                        if (scan[i][0][20] == null)
                                break;
                        String klas = scan[i][0][20].substring(scan[i][0][20].lastIndexOf(".") + 1,
                                        scan[i][0][20].length());
                        hits = addUnique(klas, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][21] == null)
                                break;

                        String otheritc_telno = "";
                        String[] pom_1 = scan[i][0][21].split("\\.");
                        // This uses the same second-to-last part as lookupPackagePath, so these
                        // names match the column-21 lookup keys there.
                        otheritc_telno = pom_1[pom_1.length - 2];
                        hits = addUnique(otheritc_telno, hits);
                        i++;
                }

                return hits;
        }

        /**
         * Adds {@code element} to the null-terminated {@code field} if not already present.
         *
         * @param element new value
         * @param field   array to append to
         * @return updated array
         */
        private static String[] addUnique(String element, String[] field) {
                int i = 0;
                boolean f_oth = false;
                while (true) {
                        // Linear scan up to the null terminator. An equal name already present
                        // leaves the array unchanged.
                        if (field[i] == null)
                                break;
                        if (field[i].equals(element)) {
                                f_oth = true;
                                break;
                        }
                        i++;
                }
                if (!f_oth) {
                        // Writing null at i + 1 keeps the array terminated, so a new name fits
                        // only while i + 1 is below the array length. A null element leaves the
                        // contents as they were.
                        field[i] = element;
                        field[i + 1] = null;
                }

                // The same array is changed in place and returned.
                return field;
        }

        /**
         * Writes the given links into the {@code :links:} section of the link map file.
         *
         * <p>A link that is already in the section (in either direction) is written
         * with its previous last two values and marked {@code old}; any other link is
         * written with {@code 0.0} and {@code 1} and marked {@code new}. Entries of
         * the old section that are not among the given links are dropped. An existing
         * file is rewritten through a {@code .temp} file that then replaces it.</p>
         *
         * @param lks links; indices 0-3 are the two endpoints, index 5 is written as well
         */

        public static void writeLinks(String[][] lks) {
                String ffrom = ScanConfig.mapFileName;
                String tto = ScanConfig.mapFileName + ".temp";
                ArrayList oldlink = new ArrayList();
                String section2name = null;
                File linktxt = new File(ffrom);
                // With an existing file, the lines before ":links:" and the sections after it are
                // copied. Only the links section is rebuilt.
                if (linktxt.exists()) {
                        BufferedWriter bwx = null;
                        BufferedReader reda = null;
                        try {
                                // The temp file is opened before any reading. If it cannot be
                                // opened, the map file is not touched.
                                bwx = new BufferedWriter(new FileWriter(tto));
                        } catch (IOException of) {
                                System.out.println("Error write to file : " + tto);
                                return;
                        }

                        try {
                                reda = new BufferedReader(new FileReader(ffrom));
                                boolean fail = false;
                                while (true) {
                                        try {
                                                // readLine returns null at end of file, so toString
                                                // then throws NullPointerException; every read loop
                                                // in this method treats that exception as end of
                                                // input. The ":links:" line is written before the
                                                // break, so it appears once in the output.
                                                String data = reda.readLine().toString();
                                                bwx.write(data + "\n");
                                                if (data.matches("^:links:$"))
                                                        break;

                                        } catch (NullPointerException er) {
                                                // Reaching end of file without a ":links:" line
                                                // leads to the branch that appends a new section
                                                // holding every link as new.
                                                fail = true;
                                                reda.close();
                                                break;
                                        }
                                }
                                if (!fail) {
                                        while (true) {
                                                try {
                                                        String data = reda.readLine().toString();
                                                        // Any line of the form ":name:" ends the links
                                                        // section. Lines inside it are kept only as split
                                                        // arrays for matching and are never copied as they
                                                        // stand.
                                                        if (data.matches("^:\\S+:$")) {
                                                                section2name = data;
                                                                break;
                                                        }
                                                        oldlink.add(data.split("\t"));
                                                } catch (NullPointerException er) {
                                                        // If the file ends inside the links section,
                                                        // section2name stays null and the copy of later
                                                        // sections is skipped, so the output ends with the
                                                        // links.
                                                        fail = true;
                                                        reda.close();
                                                        break;
                                                }
                                        }
                                        // Output follows the order of lks, not the old section.
                                        // Old entries absent from lks are not written.
                                        String[] fl = null;
                                        for (int p = 0; p < lks.length; p++) {
                                                boolean flag = false;
                                                for (int b = 0; b < oldlink.size(); b++) {
                                                        // Old lines are split on tabs in the layout written
                                                        // below: 0 and 1 are one endpoint, 2 is the arrow, 3
                                                        // and 4 are the other endpoint, and 7 and 8 are the
                                                        // two kept values. A link that matches several old
                                                        // lines is written once per match.
                                                        fl = (String[]) oldlink.get(b);
                                                        // Both direction check
                                                        if ((lks[p][0].equals(fl[0]) && lks[p][1].equals(fl[1])
                                                                        && lks[p][2].equals(fl[3]) && lks[p][3].equals(fl[4]))
                                                                        || (lks[p][0].equals(fl[3])
                                                                                        && lks[p][1].equals(fl[4])
                                                                                        && lks[p][2].equals(fl[0])
                                                                                        && lks[p][3].equals(fl[1]))) {
                                                                // A matched link keeps the old fields 7 and 8 and is
                                                                // marked "old", while field 6 takes the new
                                                                // lks[p][5]. lks[p][4] is never written.
                                                                bwx.write(lks[p][0] + "\t"
                                                                                + lks[p][1]
                                                                                + "\t<----->\t"
                                                                                + lks[p][2]
                                                                                + "\t" + lks[p][3]
                                                                                + "\t" + "---\t"
                                                                                + lks[p][5]
                                                                                + "\t" + fl[7]
                                                                                + "\t" + fl[8]
                                                                                + "\told\n");
                                                                flag = true;
                                                        }

                                                }
                                                if (!flag) {
                                                        // Example:
                                                        // "r1\teth0\t<----->\tr2\teth1\t---\t100\t0.0\t1\tnew".
                                                        bwx.write(lks[p][0] + "\t" + lks[p][1]
                                                                        + "\t<----->\t" + lks[p][2]
                                                                        + "\t" + lks[p][3] + "\t"
                                                                        + "---\t" + lks[p][5] + "\t"
                                                                        + "0.0" + "\t" + "1"
                                                                        + "\tnew\n");
                                                }
                                        }
                                        // A following section header was found, so it is written
                                        // and every remaining line is copied as it stands.
                                        if (!fail) {
                                                bwx.write(section2name + "\n");

                                                while (true) {
                                                        try {
                                                                String data = reda.readLine().toString();
                                                                bwx.write(data + "\n");
                                                        } catch (NullPointerException er) {
                                                                reda.close();
                                                                break;
                                                        }
                                                }
                                        }
                                } else {
                                        // No :links: section in the file, append one with all links
                                        bwx.write(":links:\n");
                                        for (int p = 0; p < lks.length; p++) {
                                                bwx.write(lks[p][0] + "\t" + lks[p][1] + "\t"
                                                                + "<----->" + "\t" + lks[p][2] + "\t"
                                                                + lks[p][3] + "\t" + "---" + "\t"
                                                                + lks[p][5] + "\t" + "0.0" + "\t"
                                                                + "1" + "\tnew\n");
                                        }

                                }
                                // Closing a reader that is already closed has no effect, so this
                                // also runs after the end-of-file paths.
                                reda.close();
                        } catch (IOException er) {
                                System.out.println("Error read from file : " + ffrom);
                                // Returns before the delete, so the original file stays as it was.
                                return;
                        }

                        try {
                                bwx.close();
                        } catch (IOException e) {
                                System.out.println("Error write to file : " + tto);
                                return;
                        }
                        // The original is deleted only after the temp file is written and closed,
                        // and the temp file then takes its name.
                        File fyl = new File(tto);
                        linktxt = new File(ffrom);
                        linktxt.delete();
                        fyl.renameTo(linktxt);
                } else {
                        // The file does not exist, write all links
                        try {
                                // With no existing file, the new file holds only the ":links:"
                                // section, with every link marked new.
                                BufferedWriter dbw = new BufferedWriter(new FileWriter(ffrom));
                                dbw.write(":links:\n");
                                for (int p = 0; p < lks.length; p++) {
                                        dbw.write(lks[p][0] + "\t" + lks[p][1] + "\t" + "<----->"
                                                        + "\t" + lks[p][2] + "\t" + lks[p][3] + "\t"
                                                        + "---" + "\t" + lks[p][5] + "\t" + "0.0" + "\t"
                                                        + "1" + "\tnew\n");
                                }
                                dbw.close();
                        } catch (IOException e) {
                                System.out.println("Error write to file : " + ffrom);
                        }
                }

        }
}
