/*
 * Interface of two callbacks, each given an int named scrollY.
 */
package scroll;

public interface ScrollListener {
    void onScroll(int scrollY);

    void onScrollBottom(int scrollY);
}
