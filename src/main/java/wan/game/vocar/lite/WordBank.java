/*
 * Loads one grade's word list from a raw resource into a shared byte array and reads fixed 70-byte
 * records from it. Each record is a 20-byte word followed by a 50-byte meaning in EUC-KR.
 * loadResource must run first, because data is static and is filled only there. pickSense splits a
 * meaning on ';', keeps the parts whose weighted width is small enough, and returns one of them at
 * random.
 */
package wan.game.vocar.lite;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class WordBank {
	
	/**
	 * Shared by all instances, so the latest loadResource call decides which grade every reader
	 * sees.
	 */
	static byte [] data;
	static Random random = new Random();
	static int candidateLimit = 10;

	int[] levelIds = {
		R.raw.basic, R.raw.middle, R.raw.high, R.raw.toeic, R.raw.expert
	};

	int wordCount;
	String[] candidates = new String[candidateLimit];

	public String readWord(int i) {
		
		// Record i starts at byte i*70, so i=3 reads bytes 210–229 using the platform default
		// charset.
		String word = new String(data, i*70, 20);
		
		if(word.length()<1) return null;
		
		return word.trim();
	}
	
	public String readMeaning(int i){
		String meaning = null;
		try {
			meaning = new String(data, i*70+20, 50, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(meaning.length()<1) return null;
		
		return meaning.trim();
	}
	
	public String pickSense(int answerIndex){
		
		String meaning = readMeaning(answerIndex);
		
		if(textWidth(meaning)<1){
			
			return null;
		}
		
		// Only candidates[0..count-1] come from this call; the array is reused, so later slots may
		// still hold older text.
		int count = filterCandidates(meaning, 20);
		
		if(count<1){
			return null;
			
		}
		
		int rand = random.nextInt(count);
		
		return candidates[rand];
	}
	
	public int textWidth(String meaning) {
		int k = 0, l = 0;
		char ch;
		for(l=0; l<meaning.length(); l++){
			ch = meaning.charAt(l);
			if(ch==' ' || ch==',' || ch=='=' || ch==';' || ch=='(' || ch==')' || ch=='/' || ch=='-' || ch=='~') k++;
			if(0x41<=ch && ch<=0x5a) k++;
			if(0x61<=ch && ch<=0x7a) k++;
			if(0x30<=ch && ch<=0x39) k++;
		}
		
		// ASCII letters, digits and the listed punctuation count 1 and every other char counts 2;
		// "ab 가" has length 4 and k=3, giving 8−3=5.
		return 2*meaning.length() - k;
		
	}

	public void loadResource(Context context) {
        
		InputStream ins = context.getResources().openRawResource(levelIds[MainActivity.gradeIndex]);
		
        try {
			int size = ins.available();
	        // A 7000-byte resource gives 100 records; integer division ignores any trailing
	        // partial record.
	        wordCount = size / 70;
	        
            data = new byte[size];
            ins.read(data);
            // undo the byte offset applied to the raw word data
            int[] noise = {1,0,1,0,1,0,1};
            // Subtracts the repeating pattern by position, so byte i uses noise[i % 7].
            for(int i=0; i<size; i++){
            	data[i] -= noise[i%noise.length];
            }
            ins.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}

	
	/**
	 * Splits the meaning on ';' and keeps each non-empty part whose weight is at most maxWidth.
	 */
	public int filterCandidates(String meaning, int maxWidth) {
		
		int candidate = 0;
		int i = 0;
		int start_pos = 0;
		int meaning_length = meaning.length();
		
		// The loop runs one index past the end so the last segment, which has no trailing ';', is
		// also checked. For "가다;go" it keeps "가다" (width 4) and "go" (width 2) and returns 2;
		// empty parts such as those from ";;" are skipped.
		for(i=0; i <= meaning_length; i++){
			if(i==meaning_length || (i<meaning_length && meaning.charAt(i)==';')){
				String m1 = meaning.substring(start_pos, i);
				if(m1.length()> 0 && textWidth(m1) <= maxWidth){
					candidates[candidate] = m1;
					candidate++;
				}
				start_pos = i+1;
			}
		}
		
		return candidate;
    }
}
