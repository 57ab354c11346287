/*
 * Runs the quiz-slide program on the sample sheet "demo" and checks the handout text that
 * TestServer.output captures: titles, questions, lettered answers, and a solutions line for the
 * choice items only.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import server.TestServer;

/** The handout of the sample sheet. */
class CreateQuizSlidesTest {

    @Test
    void handoutListsTheChoiceItemsAndTheirScrambledSolutions() {
        String text = TestServer.output(() -> CreateQuizSlides.main(new String[] {"demo"}));
        assertTrue(text.contains("demo\n====\n\nCapital\n-------\nWhich city is the capital of France?\n\nA - Zürich\nB - Paris\nC - Lyon\n"), text);
        assertTrue(text.contains("Primes\n------\nWhich of these numbers are prime?\n\nA - 2\nB - 9\nC - 13\nD - 21\n"), text);
        assertFalse(text.contains("Red dot"), text);
        // Each solution code must be at least 16 capital letters long; the test does not fix their
        // exact letters.
        assertTrue(text.matches("(?s).*Lösungen - Capital: [A-Z]{16,}  Primes: [A-Z]{16,} .*"), text);
    }
}
