package com.TalraVio.listener;

import com.TalraVio.model.MediaItem;

/**
 * Reports the MediaItem (a notification) the user selected.
 */
public interface MediaListener {

    void onMediaSelected(MediaItem item);

}
