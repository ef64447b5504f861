/*
 * Lists the icons as enum constants, each carrying the short word a MaterialIconView puts on its
 * placeholder shape when that constant is set on it.
 */
package com.elremex.materialiconlib;

/**
 * The icons the app shows. Each one is drawn as a placeholder carrying its word.
 */
public final class MaterialIcons {
    private MaterialIcons() { }

    public enum MaterialIcon {
        play("play"),
        pause("pause"),
        speed_zerofive("0.5x"),
        speed_one("1x"),
        speed_onefive("1.5x"),
        speed_two("2x"),
        playlist_repeat("repeat"),
        playlist_random("shuffle"),
        playlist_single("single"),
        download_pause("pause"),
        download_resume("resume"),
        download_pause_all("pause all"),
        download_resume_all("resume all"),
        download_sort_up("sort up"),
        download_sort_down("sort down");

        /**
         * Package-private, so only code in this package reads it. Words need not be unique: play
         * and download_pause both show "pause".
         */
        final String word;

        MaterialIcon(String word) {
            this.word = word;
        }
    }
}
