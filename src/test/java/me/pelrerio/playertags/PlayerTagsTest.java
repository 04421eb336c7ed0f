/*
 * Runs the plug-in in StandInServer against a freshly emptied plugins/ folder for each test, then
 * checks the exact printed transcript and the files left in the data folder. Every server of a
 * test prints into one UTF-8 buffer, so the expected text is the whole sequence of output in
 * order.
 */
package me.pelrerio.playertags;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, in a fresh plugins/ folder under target/ for each test.
 */
class PlayerTagsTest
{
    /**
     * Relative to the working directory, matching JavaPlugin's plugins/<name> data folder.
     */
    static final File DATA = new File("plugins/PlayerTahgs");
    /**
     * Never replaced, so a second start() in a test keeps appending to the same text.
     */
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void enable() throws Exception
    {
        if(new File("plugins").exists())
        {
            try(Stream<Path> files = Files.walk(new File("plugins").toPath()))
            {
                // Reverse order deletes each file before its folder, because File.delete fails on
                // a non-empty directory.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        server = start();
    }

    StandInServer start() throws Exception
    {
        // Autoflush makes each println land at once, and plugin.yml is loaded through the test
        // class loader.
        return new StandInServer(getClass().getClassLoader(), new PrintStream(console, true, "UTF-8"));
    }

    String console()
    {
        return new String(console.toByteArray(), UTF_8);
    }

    static String read(String name) throws Exception
    {
        // UTF-8 matters because '§' takes two bytes.
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), UTF_8);
    }

    @Test
    void enableCreatesConfigAndIndex() throws Exception
    {
        assertTrue(read("config.yml").contains("hashtag-logging: true"));
        assertEquals("", read("Hashtags/allhashtags.hashtag"));
    }

    @Test
    void infoShowsVersion()
    {
        server.dispatch(server.console, "playertahgs");
        assertTrue(console().contains("§b§lPlayerTahgs v1.0 by ExampleDev\n"));
    }

    @Test
    void mentionIsHighlightedAndPingsOnlyWithPermission() throws Exception
    {
        server.player("Alex");
        // The ping is printed before the chat line because handlers run before StandInServer
        // prints the message.
        server.chat("Steve", "hi Alex");
        // "Alexander" stays plain, so only the whole name counts as a mention.
        server.chat("Steve", "Alexander");
        // This returns the same Steve, so only later messages lose the permission.
        server.player("Steve").permissions.remove("playertahgs.tag");
        server.chat("Steve", "bye Alex");
        assertEquals("Alex hears NOTE_PLING\n<Steve> hi §b@Alex§r\n<Steve> Alexander\n<Steve> bye Alex\n", console());
    }

    @Test
    void hashtagIsHighlightedIndexedAndLogged() throws Exception
    {
        server.chat("Steve", "I love #cats");
        server.chat("Steve", "#../escape");
        assertEquals("<Steve> I love §b#cats§r\n<Steve> §b#../escape§r\n", console());
        // "#../escape" is highlighted but never reaches the index.
        assertEquals("§b#cats", read("Hashtags/allhashtags.hashtag"));
        assertEquals("Steve§7: §rI love §b#cats§r\n", read("Hashtags/cats.hashtag"));
    }

    @Test
    void listAllNeedsHashtagsAndPermission() throws Exception
    {
        server.dispatch(server.console, "hashtags all");
        server.player("Steve").permissions.remove("playertahgs.viewall");
        // Going through chat, the refusal is printed with a "to Steve: " prefix.
        server.chat("Steve", "/hashtags all");
        assertEquals("§cThere are no hashtags yet!\nto Steve: §cYou can't view the hashtag list!\n", console());
    }

    @Test
    void indexHoldsEachHashtagOnce() throws Exception
    {
        // "#Cat" repeats "#cat" regardless of case, while "#cat" stays apart from "#category", so
        // three entries remain in first-seen order.
        for(String tag : new String[] { "#category", "#cat", "#b", "#category", "#Cat" }) server.chat("Steve", tag);
        // Drops the chat lines so only the command output is compared.
        console.reset();
        server.dispatch(server.console, "hashtags all");
        // The doubled §b is the heading's colour followed by the first entry's own.
        assertEquals("§bAll current hashtags:\n§b§b#category, §b#cat, §b#b\n", console());
    }

    @Test
    void loggingOffKeepsHighlightingAndRefusesViewing() throws Exception
    {
        Files.write(new File(DATA, "config.yml").toPath(), "hashtag-logging: false\n".getBytes(UTF_8));
        // A new server re-reads the edited config, because saveDefaultConfig does not overwrite an
        // existing file.
        server = start();
        server.chat("Steve", "#cats");
        server.dispatch(server.console, "hashtags all");
        assertEquals("<Steve> §b#cats§r\n§cHashtag-logging has been disabled inside the config!\n", console());
        assertFalse(new File(DATA, "Hashtags/cats.hashtag").exists());
    }

    @Test
    void readHashtagByAnyCaseAndAlias() throws Exception
    {
        server.chat("Steve", "#Cats");
        console.reset();
        server.dispatch(server.console, "hashtag CATS");
        server.dispatch(server.console, "listhashtags dogs");
        // "./cats" is not matched to cats, so it is reported as unused.
        server.dispatch(server.console, "hashtags ./cats");
        // With no argument onCommand returns false, so dispatch prints plugin.yml's usage line.
        server.dispatch(server.console, "hashtags");
        String unused = "§cThat hashtag hasn't been used yet!\n";
        assertEquals("§bCurrent messages using cats:\nSteve§7: §r§b#Cats§r\n" + unused + unused + "/hashtags <all|hashtag>\n", console());
    }

    @Test
    void playerTahgsBecomesBanner() throws Exception
    {
        server.chat("Steve", "PlayerTahgs");
        // "#playertags" still gives the banner despite its different spelling.
        server.chat("Steve", "#playertags");
        assertEquals("<Steve> §c@§6P§el§aa§3y§9e§1r§5T§da§ch§6g§es\n<Steve> §c#§6P§el§aa§3y§9e§1r§5T§da§ch§6g§es\n", console());
    }
}
