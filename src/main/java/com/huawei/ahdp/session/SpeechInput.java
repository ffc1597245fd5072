/*
 * One recognizer is created on the first start and reused for every later take. stop only ends the
 * current take, while release destroys it and clears the field so the next start builds a fresh
 * one. Of the listener callbacks, only onResults does anything.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;

import java.util.ArrayList;

/**
 * Speech input: the key bar's speech button starts Android's recognizer and its release ends the
 * take; the recognized text goes to the session as UTF-16 units. An error sends nothing.
 */
final class SpeechInput implements RecognitionListener
{
    private final Context context;
    private SpeechRecognizer recognizer;

    SpeechInput(Context context)
    {
        this.context = context;
    }

    void start()
    {
        if (recognizer == null)
        {
            // The listener is set only here, at creation, and it stays on the recognizer for all
            // later takes, so each take's results reach onResults.
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }

    void stop()
    {
        // Before the first start there is no recognizer, so stop does nothing.
        if (recognizer != null)
        {
            recognizer.stopListening();
        }
    }

    void release()
    {
        if (recognizer != null)
        {
            recognizer.destroy();
            // Clearing the field makes a later start create and register a new recognizer rather
            // than call a destroyed one.
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results)
    {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty result list sends nothing. Otherwise only the first entry of the list
        // is sent, with its unit count taken from the converted array.
        if (texts != null && !texts.isEmpty())
        {
            short[] unicode = LibHDP.getUnicode(texts.get(0));
            SessionState.getInstance().makeSpeechAction(unicode, unicode.length, 1, 0);
        }
    }

    @Override
    public void onError(int error)
    {
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
    }

    @Override
    public void onBeginningOfSpeech()
    {
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public void onEndOfSpeech()
    {
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    }
}
