/*
 * Sorts strings case-insensitively with an in-place heapsort that compares lower-cased copies
 * through compareTo. sortStrings reorders the array itself; fillSortedIndex leaves the strings
 * where they are and instead permutes an array of positions so that list[indexList[0]],
 * list[indexList[1]] and so on ascend, and createSortedIndex allocates that array for it. Both
 * sorts build a max-heap over the positions, then repeatedly swap the root to the end of the
 * shrinking heap and sift the new root down.
 */
package unlimited.archive;

public class Sorter {

    /* All the internal/private functions. */

    private static int leftChild(int index) {
        // Array-backed heap layout: node 0 has children 1 and 2, node 1 has 3 and 4.
        return 2 * index + 1;
    }


    private static int rightChild(int index) {
        return 2 * index + 2;
    }


    /* All the external functions */

    public static void sortStrings(String[] list) {
        String temp;
        int lastElm = list.length - 1;

        // Empty and one-element arrays are already sorted; a null array has already thrown at
        // list.length.
        if (list.length <= 1)
            return;

        // Parents sit at 0 to length/2 - 1; the post-decrement starts the sift there, so 5
        // elements sift positions 1 then 0.
        int heapIndex = list.length / 2;
        /*
         * Build the heap by sifting down every parent node, from the last one up to the root.
         */
        while (heapIndex-- > 0) {
            int index = heapIndex, savedIndex;
            do {
                savedIndex = index;
                int left = leftChild(index);
                int right = rightChild(index);
                // The larger child wins and ties leave the parent in place; lower-cased comparison
                // makes Apple and apple equal, so their final order is whatever the heap leaves.
                if (left <= lastElm && list[left].toLowerCase().compareTo(list[savedIndex].toLowerCase()) > 0)
                    index = left;
                if (right <= lastElm && list[right].toLowerCase().compareTo(list[index].toLowerCase()) > 0)
                    index = right;
                // After a swap the sift continues from the child's position until the node is not
                // smaller than either child.
                if (index != savedIndex) {
                    temp = list[index];
                    list[index] = list[savedIndex];
                    list[savedIndex] = temp;
                }
            } while (index != savedIndex);

        }

        // Elements from sortedIndex to the end of the list are sorted.
        int sortedIndex = list.length;
        // Each pass moves the largest remaining string from 0 to sortedIndex and shrinks the heap
        // by one; the loop stops at sortedIndex 1, since the element left at 0 is the smallest.
        do {
            lastElm--;
            sortedIndex--;
            temp = list[sortedIndex];
            list[sortedIndex] = list[0];
            list[0] = temp;
            /* Current start of unsorted list (heap). */
            int index = 0, prevIndex;
            do {
                prevIndex = index;
                int left = leftChild(index);
                int right = rightChild(index);
                if (left <= lastElm && list[left].toLowerCase().compareTo(list[prevIndex].toLowerCase()) > 0)
                    index = left;
                if (right <= lastElm && list[right].toLowerCase().compareTo(list[index].toLowerCase()) > 0)
                    index = right;
                if (index != prevIndex) {
                    temp = list[index];
                    list[index] = list[prevIndex];
                    list[prevIndex] = temp;
                }
            } while (index != prevIndex);
        } while (sortedIndex > 1);
    }


    /**
     * Returns a new position array in case-insensitive order; list itself is not reordered.
     */
    public static int[] createSortedIndex(String[] list) {
        int[] indexList = new int[list.length];
        fillSortedIndex(list, indexList);
        return indexList;
    }


    /**
     * indexList needs at least list.length entries; the first list.length are overwritten with 0
     * to n-1 before sorting, so prior contents don't matter.
     */
    public static void fillSortedIndex(String[] list, int[] indexList) {
        int temp;
        int lastElm = list.length - 1;

        if (list.length <= 1) {
            if (list.length == 1)
                indexList[0] = 0;
            return;
        }
        int heapIndex = list.length / 2;

        /* make contiguous sequential index. */
        for (int i = 0; i < list.length; ++i)
            indexList[i] = i;
        /*
         * Build the heap by sifting down every parent node, from the last one up to the root.
         */
        while (heapIndex-- > 0) {
            int index = heapIndex, savedIndex;
            do {
                savedIndex = index;
                int left = leftChild(index);
                int right = rightChild(index);
                // Heap order follows the strings the positions point at, but only indexList
                // entries move.
                if (left <= lastElm && list[indexList[left]].toLowerCase().compareTo(list[indexList[savedIndex]].toLowerCase()) > 0)
                    index = left;
                if (right <= lastElm && list[indexList[right]].toLowerCase().compareTo(list[indexList[index]].toLowerCase()) > 0)
                    index = right;
                if (index != savedIndex) {
                    temp = indexList[index];
                    indexList[index] = indexList[savedIndex];
                    indexList[savedIndex] = temp;
                }
                /* Keep sifting down while a child was swapped up. */
            } while (index != savedIndex);
        }

        /* Entries from sortedIndex to the end of the index list are sorted. */
        int sortedIndex = list.length;
        // For {b, C, a} the result is {2, 0, 1}, because a < b < c ignoring case.
        do {
            lastElm--;
            sortedIndex--;
            temp = indexList[sortedIndex];
            indexList[sortedIndex] = indexList[0];
            indexList[0] = temp;
            /* Current start of unsorted list (heap). */
            int index = 0, prevIndex;
            do {
                prevIndex = index;
                int left = leftChild(index);
                int right = rightChild(index);
                if (left <= lastElm && list[indexList[left]].toLowerCase().compareTo(list[indexList[prevIndex]].toLowerCase()) > 0)
                    index = left;
                if (right <= lastElm && list[indexList[right]].toLowerCase().compareTo(list[indexList[index]].toLowerCase()) > 0)
                    index = right;
                if (index != prevIndex) {
                    temp = indexList[index];
                    indexList[index] = indexList[prevIndex];
                    indexList[prevIndex] = temp;
                }
            } while (index != prevIndex);
        } while (sortedIndex > 1);
    }
}
