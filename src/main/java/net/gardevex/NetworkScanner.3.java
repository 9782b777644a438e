package net.gardevex;
import java.util.ArrayList;

/**
 * Topology scanner: compares interface counters between nodes to find the links between them.
 */
public final class NetworkScanner {

    /**
     * Shared by every call and never cleared here, so it collects one String[10] entry per
     * recorded match across all scans.
     */
    private static ArrayList builtLinks = new ArrayList();

    /**
     * Finds the pair of nodes whose counter deltas match best (lowest relative difference).
     * Returns the two row indices, or -1 and -1 when no pair lies within the given accuracy.
     * A matching pair with a non-zero difference is recorded in builtLinks and logged.
     */
    private static ArrayList findBestPair(String[][] nodes, double[][] deltas, double accuracy) {
        // Always holds exactly two Integers: the row indices of the best pair, or -1 and -1.
        ArrayList result = new ArrayList();
        // Start value for the minimum. A mode-3 pair scores this same value, and because selection
        // uses a strict "<", such a pair can never become the best.
        double minDelta = 999999999;
        int bestRow1 = -1;
        int bestRow2 = -1;
        String bestType = null;
        // Largest ratio between opposite counters that still counts as a candidate pair
        double ratioLimit = 2.0 * (accuracy + 2.0) / (2.0 - accuracy);

        for (int j = 0; j < nodes.length; j++) {
            // A row whose name field is "-" never takes part, on either side of a pair.
            if (nodes[j][0].equalsIgnoreCase("-"))
                continue;
            // Every ordered pair is tried, so (j, k) and (k, j) are both scored. The pre-filter
            // drops a pair only when both crossed ratios are out of range. With accuracy 0.1 the
            // limit is 2 * 2.1 / 1.9 ≈ 2.21, so a counter of 100 on one side accepts 45.2 to 221
            // on the other.
            for (int k = 0; k < nodes.length; k++) {
                if (nodes[k][0].equalsIgnoreCase("-"))
                    continue;
                // Rows with the same name are never paired, so a node is never linked to itself.
                if (nodes[j][0].equals(nodes[k][0]))
                    continue;

                // Pre-filter: at least one direction must lie within the accepted ratio
                if ((deltas[k][1] > ratioLimit * deltas[j][0] || deltas[k][1] < deltas[j][0] / ratioLimit)
                        && (deltas[k][0] > ratioLimit * deltas[j][1] || deltas[k][0] < deltas[j][1] / ratioLimit))
                    continue;

                double[] first = deltas[j];
                double[] second = deltas[k];
                double[][] pairDeltas = new double[4][2];
                double pairDelta = 0.0;
                String linkType = "";

                // Relative difference 2|a - b| / (a + b) between one side's counter and the other
                // side's opposite counter. For example, 100 and 90 give 20 / 190 ≈ 0.105. When
                // both counters are zero the difference is 0, which counts as a perfect match.
                if (second[3] + first[2] != 0.0)
                    pairDeltas[1][0] = 2.0 * Math.abs(second[3] - first[2]) / (second[3] + first[2]);
                else
                    pairDeltas[1][0] = 0.0;
                if (second[2] + first[3] != 0.0)
                    pairDeltas[1][1] = 2.0 * Math.abs(second[2] - first[3]) / (second[2] + first[3]);
                else
                    pairDeltas[1][1] = 0.0;

                String duplex;
                int mode;
                // Column 8 must be 2.0 on both sides to reach classifyLink, and 3.0 on both sides
                // to go straight to the broadcast test. Any other combination is half duplex.
                // Modes: 0 undecided, 1 bcast, 2 no_bcast, 3 scored out.
                if (first[8] == 2.0 && second[8] == 2.0) {
                    duplex = "full";
                    mode = classifyLink(first[9], second[9], first[10], second[10]);
                } else if (first[8] == 3.0 && second[8] == 3.0) {
                    duplex = "full";
                    mode = 0;
                } else {
                    duplex = "half";
                    mode = 2;
                }

                // Undecided: broadcast only if the broadcast counters agree within the accuracy
                if (mode == 0) {
                    if (second[5] + first[4] != 0.0)
                        pairDeltas[2][0] = 2.0 * Math.abs(second[5] - first[4]) / (second[5] + first[4]);
                    else
                        pairDeltas[2][0] = 0.0;
                    if (second[4] + first[5] != 0.0)
                        pairDeltas[2][1] = 2.0 * Math.abs(second[4] - first[5]) / (second[4] + first[5]);
                    else
                        pairDeltas[2][1] = 0.0;
                    // A difference exactly equal to the accuracy still counts as agreement.
                    if (!(pairDeltas[2][0] > accuracy) && !(pairDeltas[2][1] > accuracy))
                        mode = 1;
                    else
                        mode = 2;
                }

                if (mode == 1) {
                    linkType = "bcast";
                    if (second[1] + first[0] != 0.0)
                        pairDeltas[0][0] = 2.0 * Math.abs(second[1] - first[0]) / (second[1] + first[0]);
                    else
                        pairDeltas[0][0] = 0.0;
                    if (second[0] + first[1] != 0.0)
                        pairDeltas[0][1] = 2.0 * Math.abs(second[0] - first[1]) / (second[0] + first[1]);
                    else
                        pairDeltas[0][1] = 0.0;
                    if (second[5] + first[4] != 0.0)
                        pairDeltas[2][0] = 2.0 * Math.abs(second[5] - first[4]) / (second[5] + first[4]);
                    else
                        pairDeltas[2][0] = 0.0;
                    if (second[4] + first[5] != 0.0)
                        pairDeltas[2][1] = 2.0 * Math.abs(second[4] - first[5]) / (second[4] + first[5]);
                    else
                        pairDeltas[2][1] = 0.0;
                }

                if (mode == 2) {
                    linkType = "no_bcast";
                    if (second[1] + first[0] != 0.0) {
                        // The difference between the opposite broadcast counters, multiplied by
                        // 42, is taken off both the numerator and the denominator before the ratio
                        // is formed.
                        double correction = Math.abs(second[5] - first[4]) * 42.0;
                        pairDeltas[0][0] = 2.0 * (Math.abs(second[1] - first[0]) - correction) / (second[1] + first[0] - correction);
                    } else {
                        pairDeltas[0][0] = 0.0;
                    }
                    // The correction can push the numerator below zero, so the result is clamped
                    // to 0.
                    if (pairDeltas[0][0] < 0.0)
                        pairDeltas[0][0] = 0.0;
                    if (second[0] + first[1] != 0.0) {
                        double correction = Math.abs(second[4] - first[5]) * 42.0;
                        pairDeltas[0][1] = 2.0 * (Math.abs(second[0] - first[1]) - correction) / (second[0] + first[1] - correction);
                    } else {
                        pairDeltas[0][1] = 0.0;
                    }
                    if (pairDeltas[0][1] < 0.0)
                        pairDeltas[0][1] = 0.0;
                }

                // Half duplex uses only the row-1 differences. A zero direction counts as no data,
                // so the other direction is used. Only when both are zero does the pair score 0.
                if (duplex.equals("half")) {
                    double forward = pairDeltas[1][0];
                    double backward = pairDeltas[1][1];
                    if (forward != 0.0 && backward != 0.0) {
                        if (forward < backward)
                            pairDelta = forward;
                        else
                            pairDelta = backward;
                    } else if (forward == 0.0) {
                        pairDelta = backward;
                    } else if (backward == 0.0) {
                        pairDelta = forward;
                    }
                } else if (mode == 3) {
                    // This value never beats the start value of minDelta, so a pair that
                    // classifyLink returns as 3 is never chosen.
                    pairDelta = 999999999;
                } else {
                    double meanForward = 0.0;
                    double meanBackward = 0.0;
                    if (mode == 1) {
                        meanForward = (pairDeltas[0][0] + pairDeltas[1][0] + pairDeltas[2][0]) / 3.0;
                        meanBackward = (pairDeltas[0][1] + pairDeltas[1][1] + pairDeltas[2][1]) / 3.0;
                    }
                    if (mode == 2) {
                        meanForward = (pairDeltas[0][0] + pairDeltas[1][0]) / 2.0;
                        meanBackward = (pairDeltas[0][1] + pairDeltas[1][1]) / 2.0;
                    }
                    // Same zero handling as the half-duplex case, applied to the per-direction
                    // means.
                    if (meanForward != 0.0 && meanBackward != 0.0) {
                        pairDelta = (meanForward + meanBackward) / 2.0;
                    } else if (meanForward == 0.0) {
                        pairDelta = meanBackward;
                    } else if (meanBackward == 0.0) {
                        pairDelta = meanForward;
                    }
                }

                // Strict "<" keeps the first pair found on a tie, so row order decides between
                // equal scores.
                if (pairDelta < minDelta) {
                    minDelta = pairDelta;
                    bestRow1 = j;
                    bestRow2 = k;
                    if (linkType.equals("bcast"))
                        bestType = "bcast";
                    else
                        bestType = "no_bcast";
                }
            }
        }

        // A best pair that is worse than the accuracy is reported as no pair, exactly like an
        // empty input.
        if (bestRow1 < 0 || bestRow2 < 0 || minDelta > accuracy) {
            result.add(Integer.valueOf(-1));
            result.add(Integer.valueOf(-1));
            return result;
        }

        result.add(Integer.valueOf(bestRow1));
        result.add(Integer.valueOf(bestRow2));

        if (minDelta > 0) {
            // Layout: fields 0–3 of the first row, then fields 0–3 of the second row, then the
            // score, then the link type.
            String[] builtLink = new String[10];
            builtLink[0] = nodes[bestRow1][0];
            builtLink[1] = nodes[bestRow1][1];
            builtLink[2] = nodes[bestRow1][2];
            builtLink[3] = nodes[bestRow1][3];

            builtLink[4] = nodes[bestRow2][0];
            builtLink[5] = nodes[bestRow2][1];
            builtLink[6] = nodes[bestRow2][2];
            builtLink[7] = nodes[bestRow2][3];

            builtLink[8] = String.valueOf(minDelta);
            builtLink[9] = bestType;

            builtLinks.add(builtLink);
            // The log line carries the same ten values, in the same order, separated by tabs.
            writeToFile(ScanConfig.logFileName, builtLink[0] + "\t" + builtLink[1] + "\t" + builtLink[2] + "\t" + builtLink[3] + "\t" + builtLink[4] + "\t" + builtLink[5] + "\t" + builtLink[6] + "\t" + builtLink[7] + "\t" + builtLink[8] + "\t" + bestType, false);
        }
        return result;
    }

    /**
     * Matches and compares test results between two sets of link data.
     */
    public static String[][] matchLinks(String[][] tempLinks1, String[][] tempLinks2) {
        // Each element is a String[6] built further down in this method.
        ArrayList tempLinks = new ArrayList();
        int equalId1, equalId2;
        System.out.print("Test links between nodes: ");
        writeToFile(ScanConfig.logFileName, "result_test_links: ", false);

        // Two entries describe the same link when fields 0, 1, 3 and 4 are equal. Fields 2 and 5
        // are not part of the key.
        for (int j = 0; j < tempLinks1.length; j++) {
            for (int k = 0; k < tempLinks2.length; k++) {
                if (tempLinks1[j][0].equals(tempLinks2[k][0]) && tempLinks1[j][1].equals(tempLinks2[k][1])
                        && tempLinks1[j][3].equals(tempLinks2[k][3]) && tempLinks1[j][4].equals(tempLinks2[k][4])) {

                    // Skip entries with missing counters
                    boolean firstNotNull = tempLinks1[j][6] != null && tempLinks1[j][7] != null
                            && tempLinks1[j][8] != null && tempLinks1[j][9] != null
                            && tempLinks1[j][10] != null && tempLinks1[j][11] != null
                            && tempLinks1[j][12] != null && tempLinks1[j][13] != null
                            && tempLinks1[j][14] != null && tempLinks1[j][15] != null
                            && tempLinks1[j][16] != null && tempLinks1[j][17] != null
                            && !tempLinks1[j][6].equalsIgnoreCase("NULL") && !tempLinks1[j][7].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][8].equalsIgnoreCase("NULL") && !tempLinks1[j][9].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][10].equalsIgnoreCase("NULL") && !tempLinks1[j][11].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][12].equalsIgnoreCase("NULL") && !tempLinks1[j][13].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][14].equalsIgnoreCase("NULL") && !tempLinks1[j][15].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][16].equalsIgnoreCase("NULL") && !tempLinks1[j][17].equalsIgnoreCase("NULL");

                    boolean secondNotNull = tempLinks2[k][6] != null && tempLinks2[k][7] != null
                            && tempLinks2[k][8] != null && tempLinks2[k][9] != null
                            && tempLinks2[k][10] != null && tempLinks2[k][11] != null
                            && tempLinks2[k][12] != null && tempLinks2[k][13] != null
                            && tempLinks2[k][14] != null && tempLinks2[k][15] != null
                            && tempLinks2[k][16] != null && tempLinks2[k][17] != null
                            && !tempLinks2[k][6].equalsIgnoreCase("NULL") && !tempLinks2[k][7].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][8].equalsIgnoreCase("NULL") && !tempLinks2[k][9].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][10].equalsIgnoreCase("NULL") && !tempLinks2[k][11].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][12].equalsIgnoreCase("NULL") && !tempLinks2[k][13].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][14].equalsIgnoreCase("NULL") && !tempLinks2[k][15].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][16].equalsIgnoreCase("NULL") && !tempLinks2[k][17].equalsIgnoreCase("NULL");

                    // Missing counters on either entry end the search for row j. No other entry of
                    // the second set is tried for it.
                    if (!(firstNotNull && secondNotNull)) {
                        break;
                    }

                    double sentPackets1, receivedPackets1, sentFailedEntries1;
                    double sentPackets2, receivedPackets2, sentFailedEntries2;
                    double tempPckS, tempPckR, tempBytesS, tempBytesR, tempErrS, tempErrR;

                    // Parse and calculate deltas for each interface counter (32-bit counters may wrap)
                    equalId1 = 6;
                    // A negative difference is taken as one 32-bit wrap. For example, 4294967290
                    // followed by 5 gives 4294967296 + 5 - 4294967290 = 11. Double.parseDouble
                    // throws on a non-numeric field.
                    tempPckS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempPckS < 0)
                        tempPckS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 7;
                    tempPckR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempPckR < 0)
                        tempPckR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 8;
                    tempBytesS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempBytesS < 0)
                        tempBytesS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 9;
                    tempBytesR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempBytesR < 0)
                        tempBytesR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 10;
                    tempErrS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempErrS < 0)
                        tempErrS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 11;
                    tempErrR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempErrR < 0)
                        tempErrR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    // From here on, these six names hold the differences of fields 6, 7, 10, 8, 9
                    // and 11, in that order. The temp variables are reused for fields 12–17.
                    sentPackets1 = tempPckS;
                    receivedPackets1 = tempPckR;
                    sentFailedEntries1 = tempErrS;
                    sentPackets2 = tempBytesS;
                    receivedPackets2 = tempBytesR;
                    sentFailedEntries2 = tempErrR;

                    equalId1 = 12;
                    tempPckS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempPckS < 0)
                        tempPckS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 13;
                    tempPckR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempPckR < 0)
                        tempPckR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 14;
                    tempBytesS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempBytesS < 0)
                        tempBytesS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 15;
                    tempBytesR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempBytesR < 0)
                        tempBytesR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 16;
                    tempErrS = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (tempErrS < 0)
                        tempErrS = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 17;
                    tempErrR = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (tempErrR < 0)
                        tempErrR = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    // After the wrap correction, a value can still be negative only if the counter
                    // dropped by more than 2^32. The differences of fields 14–17 are not part of
                    // this check.
                    if (sentPackets1 >= 0 && sentFailedEntries1 >= 0 && receivedPackets1 >= 0
                            && receivedPackets2 >= 0 && sentFailedEntries2 >= 0 && sentPackets2 >= 0
                            && tempPckS >= 0 && tempPckR >= 0) {

                        // Layout: fields 0, 1, 3 and 4 of the first entry, the larger field 22 of
                        // the two entries, and the score.
                        String[] tempLink = new String[6];
                        tempLink[0] = tempLinks1[j][0];
                        tempLink[1] = tempLinks1[j][1];
                        tempLink[2] = tempLinks1[j][3];
                        tempLink[3] = tempLinks1[j][4];

                        // Field 22 must parse as a long on both entries; otherwise
                        // NumberFormatException ends the whole call.
                        if (Long.parseLong(tempLinks1[j][22]) > Long.parseLong(tempLinks2[k][22]))
                            tempLink[4] = tempLinks1[j][22];
                        else
                            tempLink[4] = tempLinks2[k][22];

                        boolean full_duplex = false;
                        // Full duplex requires fields 2 and 5 of the first entry to be both "s" or
                        // both "r". Any other value pair is treated as half duplex.
                        if (tempLinks1[j][2].equals("s") && tempLinks1[j][5].equals("s")
                                || tempLinks1[j][2].equals("r") && tempLinks1[j][5].equals("r"))
                            full_duplex = true;

                        double delta = 0;
                        double deltas[][] = new double[4][2];

                        // Fields are compared crosswise within the delta set: 6 with 9, 8 with 7,
                        // 10 with 13, 12 with 11, 14 with 17, and 16 with 15.
                        if (tempLinks1[j][23].equals("bcast") && full_duplex) {
                            if (sentPackets1 + receivedPackets2 != 0)
                                deltas[0][0] = 2 * (Math.abs(sentPackets1 - receivedPackets2)) / (sentPackets1 + receivedPackets2);
                            else
                                deltas[0][0] = 0;
                            if (sentPackets2 + receivedPackets1 != 0)
                                deltas[0][1] = 2 * (Math.abs(sentPackets2 - receivedPackets1)) / (sentPackets2 + receivedPackets1);
                            else
                                deltas[0][1] = 0;

                            if (sentFailedEntries1 + tempPckR != 0)
                                deltas[1][0] = 2 * (Math.abs(sentFailedEntries1 - tempPckR)) / (sentFailedEntries1 + tempPckR);
                            else
                                deltas[1][0] = 0;
                            if (tempPckS + sentFailedEntries2 != 0)
                                deltas[1][1] = 2 * (Math.abs(tempPckS - sentFailedEntries2)) / (tempPckS + sentFailedEntries2);
                            else
                                deltas[1][1] = 0;

                            if (tempBytesS + tempErrR != 0)
                                deltas[2][0] = 2 * (Math.abs(tempBytesS - tempErrR)) / (tempBytesS + tempErrR);
                            else
                                deltas[2][0] = 0;
                            if (tempErrS + tempBytesR != 0)
                                deltas[2][1] = 2 * (Math.abs(tempErrS - tempBytesR)) / (tempErrS + tempBytesR);
                            else
                                deltas[2][1] = 0;
                        } else {
                            // The difference between fields 14 and 17, multiplied by 42, is taken
                            // off both the numerator and the denominator, and the result is
                            // clamped at 0 below.
                            if (sentPackets1 + receivedPackets2 != 0) {
                                double correction = Math.abs(tempBytesS - tempErrR) * 42;
                                deltas[0][0] = 2 * (Math.abs(sentPackets1 - receivedPackets2) - correction) / (sentPackets1 + receivedPackets2 - correction);
                            } else
                                deltas[0][0] = 0;

                            if (deltas[0][0] < 0)
                                deltas[0][0] = 0;

                            if (sentPackets2 + receivedPackets1 != 0)
                                deltas[0][1] = 2 * (Math.abs(sentPackets2 - receivedPackets1)) / (sentPackets2 + receivedPackets1);
                            else
                                deltas[0][1] = 0;

                            if (deltas[0][1] < 0)
                                deltas[0][0] = 0;

                            if (sentFailedEntries1 + tempPckR != 0)
                                deltas[1][0] = 2 * (Math.abs(sentFailedEntries1 - tempPckR)) / (sentFailedEntries1 + tempPckR);
                            else
                                deltas[1][0] = 0;

                            if (tempPckS + sentFailedEntries2 != 0)
                                deltas[1][1] = 2 * (Math.abs(tempPckS - sentFailedEntries2)) / (tempPckS + sentFailedEntries2);
                            else
                                deltas[1][1] = 0;
                        }

                        // Unlike findBestPair, a zero direction here counts as a perfect match,
                        // because the smaller of the two always wins.
                        if (!full_duplex) {
                            if (deltas[1][0] < deltas[1][1])
                                delta = deltas[1][0];
                            else
                                delta = deltas[1][1];
                        } else {
                            double meanForward;
                            double meanBackward;
                            if (tempLinks1[j][23].equals("bcast")) {
                                meanForward = (deltas[0][0] + deltas[1][0] + deltas[2][0]) / 3;
                                meanBackward = (deltas[0][1] + deltas[1][1] + deltas[2][1]) / 3;
                            } else {
                                meanForward = (deltas[0][0] + deltas[1][0]) / 2;
                                meanBackward = (deltas[0][1] + deltas[1][1]) / 2;
                            }
                            // Bcast links average three rows per direction and others average two.
                            // The final score is the mean of both directions, with no special case
                            // for zero.
                            delta = (meanForward + meanBackward) / 2;
                        }

                        tempLink[5] = String.valueOf(delta);
                        writeToFile(ScanConfig.logFileName, tempLink[0] + "\t" + tempLink[1] + "\t" + tempLink[2] + "\t" + tempLink[3] + "\t" + tempLink[4] + "\t" + tempLink[5], false);
                        tempLinks.add(tempLink);
                    }
                    // Only the first entry of the second set that matches the key is used for row
                    // j, whether or not a link was produced from it.
                    break;
                }
            }
        }

        // Returns a zero-length array, not null, when nothing matched.
        String compareLinks[][] = new String[tempLinks.size()][6];
        for (int i = 0; i < tempLinks.size(); i++) {
            String[] tempStringArray = (String[]) tempLinks.get(i);
            for (int j = 0; j < 6; j++) {
                compareLinks[i][j] = tempStringArray[j];
            }
        }

        System.out.println(" OK");
        return compareLinks;
    }
}
