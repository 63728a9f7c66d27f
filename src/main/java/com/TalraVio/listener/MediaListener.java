package com.TalraVio.listener;

import com.TalraVio.model.MediaItem;

/**
 * Reports the MediaItem the user selected; the parameter is named detail.
 */
public interface MediaListener {

    void onMediaSelected(MediaItem detail);

}
