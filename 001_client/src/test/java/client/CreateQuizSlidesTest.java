package client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The handout of the sample sheet. */
class CreateQuizSlidesTest {

    @Test
    void handoutListsTheChoiceItemsAndTheirScrambledSolutions() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CreateQuizSlides.main(new String[] {"demo"});
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text.contains("demo\n====\n\nCapital\n-------\nWhich city is the capital of France?\n\nA - Zürich\nB - Paris\nC - Lyon\n"), text);
        assertTrue(text.contains("Primes\n------\nWhich of these numbers are prime?\n\nA - 2\nB - 9\nC - 13\nD - 21\n"), text);
        assertFalse(text.contains("Red dot"), text);
        assertTrue(text.matches("(?s).*Lösungen - Capital: [A-Z]{16,}  Primes: [A-Z]{16,} .*"), text);
    }
}
