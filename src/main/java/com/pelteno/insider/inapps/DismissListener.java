package com.pelteno.insider.inapps;

/**
 * Told when the user closes an inapp or acts on it. dismissType is what closed it (1 to 4 the
 * button position, 5 the close button or terms text, 6 the web content, 7 the overlay strip),
 * action what to do next, and key the action's argument (text to copy, a deep link or a URL).
 */
public interface DismissListener {

    void dismiss(int dismissType, int action, String key);
}
