// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider: suggesting from a list of words.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest: the words that start with what was typed. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String w : words) if (w.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(w);
        return builder.buildFuture();
    }
}
