/*
 * Callback that receives the recognized text when voice recognition finishes.
 */
package com.valletor.dict.mgr.voicerecognition;

public interface VoiceRecognizerInterface {

    void spokenText(String spokenText);

}
