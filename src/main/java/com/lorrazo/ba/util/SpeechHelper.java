/*
 * Runs one recognition session at a time. start tears down any earlier recognizer, then listens
 * for free-form speech in zh-CN. The first onResults or onError destroys the recognizer and calls
 * the listener once. deliver makes sure the listener always gets at least one entry.
 */
package com.lorrazo.ba.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens once with Android's SpeechRecognizer; the listener gets the texts heard, best first,
 * or one empty result when nothing was understood.
 */
public class SpeechHelper implements RecognitionListener {
	public interface SpeechResultListener {
		void onResult(List<SpeechResult> results);
	}

	public static class SpeechResult {
		public final String text;

		public SpeechResult(String text) {
			this.text = text;
		}
	}

	private final Context context;
	private final SpeechResultListener listener;
	private SpeechRecognizer recognizer;

	public SpeechHelper(Context context, SpeechResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start() {
		// Destroying the earlier recognizer first keeps only one session listening.
		stop();
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		recognizer.startListening(intent);
	}

	public void stop() {
		if (recognizer != null)
			recognizer.destroy();
		recognizer = null;
	}

	private void deliver(List<String> texts) {
		// The recognizer is gone before the listener runs, so the listener may call start again.
		stop();
		List<SpeechResult> list = new ArrayList<SpeechResult>();
		if (texts != null)
			for (String s : texts)
				list.add(new SpeechResult(s));
		// With null or no texts the list holds one empty text, so results.get(0) is always
		// present.
		if (list.isEmpty())
			list.add(new SpeechResult(""));
		listener.onResult(list);
	}

	@Override
	public void onResults(Bundle results) {
		deliver(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
	}

	@Override
	public void onError(int error) {
		// Every error code ends the session as "nothing understood".
		deliver(null);
	}

	/**
	 * Intermediate callbacks are ignored; partial results are never delivered.
	 */
	@Override public void onReadyForSpeech(Bundle params) { }
	@Override public void onBeginningOfSpeech() { }
	@Override public void onRmsChanged(float rmsdB) { }
	@Override public void onBufferReceived(byte[] buffer) { }
	@Override public void onEndOfSpeech() { }
	@Override public void onPartialResults(Bundle partialResults) { }
	@Override public void onEvent(int eventType, Bundle params) { }
}
