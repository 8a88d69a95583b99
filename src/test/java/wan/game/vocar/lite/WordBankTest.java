/*
 * Loads each grade's words through a shared WordBank, whose load reads the static
 * MainActivity.gradeIndex. It checks word and meaning reads, that every grade has at least 12
 * meanings a round can use, and how meanings are measured and split on ';' into senses.
 */
package wan.game.vocar.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordBankTest {
	private final WordBank bank = new WordBank();

	private void load(int grade) {
		MainActivity.gradeIndex = grade;
		bank.loadResource(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loadResourceDecodesAGradeAndReadsItsWords() {
		load(0);
		assertEquals(14, bank.wordCount);
		assertEquals("run", bank.readWord(3));
		assertEquals("달리다;뛰다", bank.readMeaning(3));
		assertTrue(Arrays.asList("달리다", "뛰다").contains(bank.pickSense(3)));
		assertEquals("bird", bank.readWord(13));
		assertEquals("새", bank.readMeaning(13));
	}

	@Test
	public void everyGradeHasEnoughWordsThatARoundCanUse() {
		for (int grade = 0; grade < 5; grade++) {
			load(grade);
			int usable = 0;
			for (int i = 0; i < bank.wordCount; i++) {
				String meaning = bank.readMeaning(i);
				if (meaning.charAt(0) != '=' && bank.textWidth(meaning) <= 20 && bank.filterCandidates(meaning, 20) > 0)
					usable++;
			}
			assertTrue("grade " + grade, usable >= 12);
		}
	}

	@Test
	public void meaningsAreWeighedAndSplitIntoLightNonEmptySenses() {
		// ASCII characters weigh 1 and Korean syllables 2: a, b and 사 give 1+1+2 = 4, and "가
		// (1);~" gives 2+6 = 8.
		assertEquals(4, bank.textWidth("ab사"));
		assertEquals(8, bank.textWidth("가 (1);~"));
		// The first sense weighs 20, over the limit of 10, and the empty one is dropped, leaving
		// two kept in order.
		assertEquals(2, bank.filterCandidates("아주아주아주아주긴뜻;;짧은;뜻", 10));
		assertEquals("짧은", bank.candidates[0]);
		assertEquals("뜻", bank.candidates[1]);
	}
}
