/*
 * Scripts a private-messaging plug-in through StandInServer and checks the whole printed
 * transcript, line order included. Each run call builds a new server in the same temporary folder.
 * Building it enables the plug-in, and any file the plug-in wrote under plugins/Msg carries over
 * to later runs of one test. Scripts join players with optional permissions, make them quit, and
 * type commands as a player or the console; each expected line starts with its receiver.
 */
package me.lorravio.msg;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandInServer;

/** The jobs of this version, typed into the server stand-in that loads and enables it in a temporary folder. */
class MsgTest {
    /**
     * JUnit gives each test a fresh folder, and every run call within that test shares it.
     */
    @TempDir
    File folder;

    /** Starts the server, types the lines and answers what it printed. */
    String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Constructing the server enables the plug-in, so run() with no lines performs only the
        // enable step.
        StandInServer server = new StandInServer(folder, new PrintStream(out, true, UTF_8));
        for (String line : lines) {
            server.type(line);
        }
        return out.toString(UTF_8);
    }

    static String lines(String... lines) {
        return String.join("\n", lines) + "\n";
    }

    @Test
    void enableWritesTheBundledConfigThenKeepsAnEditedOneAndFillsItsMissingKeys() throws Exception {
        // No config.yml exists yet, so enabling must copy the bundled resource byte for byte.
        run();
        Path config = folder.toPath().resolve("plugins/Msg/config.yml");
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(config));
        Files.writeString(config, "MsgTarget: '$FROM says: $MSG'\n");
        // The edited file has no MsgSender key, yet the sender's line keeps the bundled wording
        // because the bundled file acts as defaults; the file itself stays exactly as edited.
        assertEquals(lines("[Bob] Alice says: hi", "[Alice] You whisper to Bob: hi"),
                run("join Alice", "join Bob", "Alice: msg Bob hi"));
        assertEquals("MsgTarget: '$FROM says: $MSG'\n", Files.readString(config));
    }

    @Test
    void playerMessagesPlayerWithColourCodes() throws Exception {
        // Lines are split on runs of spaces, so the double space collapses; bob finds Bob
        // regardless of case, and &A becomes §a.
        assertEquals(lines("[Bob] Alice whispers to you: §ahi there", "[Alice] You whisper to Bob: §ahi there"),
                run("join Alice", "join Bob", "Alice: /tell bob &Ahi  there"));
    }

    @Test
    void consoleMessagesPlayer() throws Exception {
        assertEquals(lines("[Bob] Server whispers to you: hi", "[console] You whisper to Bob: hi"),
                run("join Bob", "msg Bob hi"));
    }

    @Test
    void playersReplyBackAndForth() throws Exception {
        // Each reply lands with the other party of the message before it, and in every pair the
        // receiver's line precedes the sender's.
        assertEquals(lines("[Bob] Alice whispers to you: hi", "[Alice] You whisper to Bob: hi",
                "[Alice] Bob replies: yo", "[Bob] You reply to Alice: yo",
                "[Bob] Alice replies: ok", "[Alice] You reply to Bob: ok"),
                run("join Alice", "join Bob", "Alice: whisper Bob hi", "Bob: /r yo", "Alice: reply ok"));
    }

    @Test
    void playerRepliesToConsole() throws Exception {
        assertEquals(lines("[Bob] Server whispers to you: hi", "[console] You whisper to Bob: hi",
                "[console] Bob replies: yo", "[Bob] You reply to Server: yo"),
                run("join Bob", "msg Bob hi", "Bob: r yo"));
    }

    @Test
    void consoleRepliesToPlayerWhoRepliedToIt() throws Exception {
        assertEquals(lines("[Bob] Server whispers to you: hi", "[console] You whisper to Bob: hi",
                "[console] Bob replies: yo", "[Bob] You reply to Server: yo",
                "[Bob] Server replies: ok", "[console] You reply to Bob: ok"),
                run("join Bob", "msg Bob hi", "Bob: r yo", "r ok"));
    }

    @Test
    void snoopersButNotThePartiesGetACopyOfEveryMessageAndReply() throws Exception {
        // Alice and Sam hold kiss.msg.snoop. A copy reaches only holders that are neither sender
        // nor target, so Alice gets a copy of the console's message alone.
        assertEquals(lines("[Bob] Alice whispers to you: hi", "[Alice] You whisper to Bob: hi", "[Sam] Alice tells Bob: hi",
                "[Alice] Bob replies: yo", "[Bob] You reply to Alice: yo", "[Sam] Bob tells Alice: yo",
                "[Bob] Server whispers to you: ok", "[console] You whisper to Bob: ok",
                "[Alice] Server tells Bob: ok", "[Sam] Server tells Bob: ok"),
                run("join Alice kiss.msg.snoop", "join Bob", "join Sam kiss.msg.snoop",
                        "Alice: msg Bob hi", "Bob: r yo", "msg Bob ok"));
    }

    @Test
    void unknownTargetGetsTheConfiguredError() throws Exception {
        assertEquals(lines("[Alice] [Player not found] Unable to deliver your message."),
                run("join Alice", "Alice: msg Nobody hi"));
    }

    @Test
    void replyWithNobodyToReplyToOrTheMessengerGoneGetsTheConfiguredError() throws Exception {
        // Replying fails before anyone has messaged Alice, and again once Bob, who messaged her,
        // has quit.
        assertEquals(lines("[Alice] [Player not found] Unable to deliver your reply.",
                "[Alice] Bob whispers to you: hi", "[Bob] You whisper to Alice: hi",
                "[Alice] [Player not found] Unable to deliver your reply."),
                run("join Alice", "join Bob", "Alice: r hi", "Bob: msg Alice hi", "quit Bob", "Alice: r back"));
    }

    @Test
    void tooFewWordsShowTheUsage() throws Exception {
        // Each usage line is built from the label as typed, with its own slash stripped first, so
        // r and /msg both come back with a single slash.
        assertEquals(lines("[Alice] /msg <player> <message>", "[Alice] /r <message>", "[console] /tell <player> <message>"),
                run("join Alice", "Alice: /msg Alice", "Alice: r", "tell Alice"));
    }
}
