/*
 * Stand-in for the banner slider library's click listener (the library is not served by Maven
 * Central).
 */
package bannerevents;

public interface BannerClickListener {

    void onClick(int position);
}
