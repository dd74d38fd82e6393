// Stand-in for Minecraft 1.20.1's ChatFormatting: the colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'), RED('c'), BLUE('9'), RESET('r');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
