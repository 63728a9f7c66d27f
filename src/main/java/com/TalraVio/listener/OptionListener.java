/*
 * Single-method callback receiving the chosen Option, usable as a lambda.
 */
package com.TalraVio.listener;

import com.TalraVio.model.Option;

public interface OptionListener {

    void onOptionSelected(Option option);

}
