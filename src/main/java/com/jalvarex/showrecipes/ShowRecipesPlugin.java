/*
 * Plugin entry point that connects commands, chat capture and inventory clicks to the viewer and
 * editor screens. onEnable builds GuiConfig, registers this class as listener and as executor for
 * both commands, and caches every non-vanilla recipe. Each player gets a Session, created on first
 * use, that holds paging, search and editor state across screens. Every plugin inventory carries a
 * Gui holder whose kind chooses the click handler. A chat prompt is stored in the session; the
 * async chat handler takes it once and hands the text to the main thread for dispatch.
 */
package com.jalvarex.showrecipes;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/** ShowRecipes. Two GUI trees: the viewer (/recipe) and the admin editor (/recipegui). */
public final class ShowRecipesPlugin extends JavaPlugin implements Listener {

    private GuiConfig config;

    // --- session (in-memory, per player) ---

    public static final class Session {
        /**
         * Overwritten with the configured default each time /recipe opens the viewer.
         */
        GuiConfig.Mode mode = GuiConfig.Mode.FEATURED;
        int mainPage, autoPage, searchPage;
        String search;
        // editor state
        int editPage;         // page currently being edited
        int pickerPage = -1;
        int targetSlot = -1;
        String colorTarget;
        boolean confirmDelete;
        boolean fromEditor;   // last recipe-view open came from the editor
        volatile Prompt prompt; // pending chat prompt, also read and cleared on the chat thread
        int promptSeq;
    }

    /** One pending chat-prompt action. arg = page index for PAGE_NAME. */
    public record Prompt(Prompt.Type type, int arg, long deadline, int id) {
        public enum Type { SEARCH, PAGE_NAME, TITLE }
    }

    /** Holder tagging every plugin inventory with what it is. */
    public static final class Gui implements InventoryHolder {
        public enum Kind { VIEW, RECIPE, PICKER, EDIT_MENU, EDIT_PAGES, EDIT_PAGE_ACTIONS, EDIT_APPEARANCE, EDIT_CONTENT,
            EDIT_SETTINGS, COLORS }
        final Kind kind;
        final int page;

        Gui(Kind kind, int page) { this.kind = kind; this.page = page; }

        /**
         * Returns null because the holder serves only as a type tag that onClick and onDrag test
         * with instanceof.
         */
        @Override
        public Inventory getInventory() { return null; }
    }

    /**
     * A concurrent map because onChat reads sessions from the async chat thread while the main
     * thread creates them.
     */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    /**
     * rescan replaces the whole list instead of editing it, so a reader of customs() sees either
     * the old list or the complete new one.
     */
    private List<CustomRecipe> customs = new ArrayList<>();
    // The custom-recipe cache lives here and is rebuilt by rescan().

    public record CustomRecipe(String key, ItemStack result) {}

    @Override
    public void onEnable() {
        // The config is built before listeners and commands are registered, so handlers never see
        // it unset.
        config = new GuiConfig(getDataFolder().toPath().resolve("gui.yml"), getDataFolder().toPath().resolve("slots.yml"));
        if (config.migratedFromLegacy()) getLogger().info("Migrated legacy slots.yml into gui.yml");
        Bukkit.getPluginManager().registerEvents(this, this);
        PluginCommand recipe = getCommand("recipe");
        if (recipe != null) recipe.setExecutor(this);
        PluginCommand editor = getCommand("recipegui");
        if (editor != null) editor.setExecutor(this);
        rescan();
        getLogger().info("ShowRecipes enabled - " + customs.size() + " custom recipe(s) found");
    }

    public Session session(Player p) {
        return sessions.computeIfAbsent(p.getUniqueId(), u -> new Session());
    }

    public GuiConfig config() { return config; }

    public List<CustomRecipe> customs() { return customs; }

    /** Collects every keyed recipe registered outside the "minecraft" namespace (i.e. added by other plugins). */
    public void rescan() {
        List<CustomRecipe> out = new ArrayList<>();
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe r = it.next();
            // Only keyed recipes outside the "minecraft" namespace are kept. The result is cloned
            // so the cache holds its own stack.
            if (r instanceof Keyed k && !"minecraft".equals(k.getKey().getNamespace())) {
                out.add(new CustomRecipe(k.getKey().toString(), r.getResult().clone()));
            }
        }
        customs = out;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true stops Bukkit from printing the command's usage text.
        if (!(sender instanceof Player p)) { sender.sendMessage(Component.text("Only in-game.")); return true; }
        // Matches the command name, not the label, so aliases route the same way.
        if ("recipegui".equals(command.getName())) {
            if (!p.hasPermission("showrecipes.admin")) {
                p.sendMessage(Component.text("No permission.", NamedTextColor.RED));
                return true;
            }
            EditorGui.openMenu(this, p);
            return true;
        }
        // On open: no search, page 1, mode = the configured default.
        Session s = session(p);
        // Each /recipe resets the viewer paging and search but leaves editor fields untouched.
        s.search = null; s.mainPage = 0; s.autoPage = 0; s.searchPage = 0;
        s.mode = config.defaultMode();
        ViewerGui.open(this, p);
        return true;
    }

    // --- chat prompts ---

    /** Starts a chat prompt; the next chat line is captured (and cancelled from public chat) for 30s. */
    public void startPrompt(Player p, Prompt.Type type, int arg, String instruction) {
        Session s = session(p);
        // The sequence number lets a timeout tell whether the prompt is still its own. If prompt 1
        // is replaced by prompt 2 within 30s, the timer for 1 sees id 2 and leaves it.
        int id = ++s.promptSeq;
        // The millisecond deadline is checked in onChat, because the tick timer below can fire
        // late under server lag. Both are 30s.
        s.prompt = new Prompt(type, arg, System.currentTimeMillis() + 30_000, id);
        p.sendMessage(Component.text(instruction + " - type it in chat (30s, 'cancel' to abort).", NamedTextColor.GOLD));
        // Search.TIMEOUT_TICKS is 600 ticks, which is 30s at 20 ticks per second.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            Session t = sessions.get(p.getUniqueId());
            if (t != null && t.prompt != null && t.prompt.id() == id) {
                t.prompt = null;
                p.sendMessage(Component.text("Timed out.", NamedTextColor.GRAY));
            }
        }, Search.TIMEOUT_TICKS);
    }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Session s = sessions.get(e.getPlayer().getUniqueId());
        Prompt pr = s == null ? null : s.prompt; // read once: the main thread may clear it meanwhile
        if (pr == null) return;
        // Cancelled before the deadline check, so even an expired reply stays out of public chat.
        e.setCancelled(true); // captured lines never reach public chat
        String text = PlainTextComponentSerializer.plainText()
                .serialize(e.message()).trim();
        // An expired prompt is dropped without dispatch. Clearing it here covers the case where
        // the timer has not fired yet.
        if (System.currentTimeMillis() > pr.deadline()) { s.prompt = null; return; }
        s.prompt = null;
        Player p = e.getPlayer();
        // Dispatch runs on the main thread because it changes config and opens inventories. The
        // prompt and text captured here are used even if the session changes meanwhile.
        Bukkit.getScheduler().runTask(this, () -> dispatchPrompt(p, s, pr, text));
    }

    private void dispatchPrompt(Player p, Session s, Prompt pr, String text) {
        // Text is already trimmed, so whitespace-only input counts as a cancel. Only a cancelled
        // search reopens a screen.
        if (Search.isCancel(text) || text.isEmpty()) {
            p.sendMessage(Component.text("Cancelled.", NamedTextColor.GRAY));
            if (pr.type() == Prompt.Type.SEARCH) ViewerGui.open(this, p);
            return;
        }
        switch (pr.type()) {
            case SEARCH -> { s.search = text; s.searchPage = 0; ViewerGui.open(this, p); }
            case PAGE_NAME -> {
                // renamePage ignores an index that no longer exists, for example after that page
                // was deleted while the prompt was open.
                config.renamePage(pr.arg(), text);
                p.sendMessage(Component.text("Page renamed to '" + text + "'.", NamedTextColor.GREEN));
                EditorGui.openPageActions(this, p, pr.arg());
            }
            case TITLE -> {
                config.title(text);
                p.sendMessage(Component.text("Title set to '" + text + "'.", NamedTextColor.GREEN));
                EditorGui.openAppearance(this, p);
            }
        }
    }

    // --- inventory wiring ---

    public static ItemStack named(Material material, String name, NamedTextColor color, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Assumes every material used here yields item meta.
        meta.displayName(Component.text(name, color));
        if (lore.length > 0) {
            List<Component> lines = new ArrayList<>();
            for (String line : lore) lines.add(Component.text(line, NamedTextColor.GRAY));
            meta.lore(lines);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The filler's display name is a single space.
     */
    public static ItemStack bg(Material material) { return named(material, " ", NamedTextColor.DARK_GRAY); }

    public static ItemStack arrow(String name) { return named(Material.ARROW, name, NamedTextColor.YELLOW); }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Inventories without a Gui holder are ignored entirely.
        if (!(e.getInventory().getHolder() instanceof Gui gui)) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Plugin inventories are view-only; clicks in the player's own inventory are not handled further.
        e.setCancelled(true);
        if (e.getClickedInventory() != e.getInventory()) return;
        Session s = session(p);
        switch (gui.kind) {
            case VIEW -> ViewerGui.handleClick(this, p, s, e);
            case RECIPE -> {
                // Only slot 49 acts here. fromEditor picks the return screen and is reset, so the
                // next Back goes to the viewer.
                if (e.getSlot() == 49) { // back
                    if (s.fromEditor) { s.fromEditor = false; EditorGui.openContent(this, p); }
                    else ViewerGui.open(this, p);
                }
            }
            case PICKER -> EditorGui.handlePickerClick(this, p, s, e);
            case COLORS -> Colors.handleClick(this, p, s, e);
            // The remaining EDIT_* kinds go to the editor handler, which also receives the holder
            // for its page value.
            default -> EditorGui.handleClick(this, p, s, gui, e);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Every drag is cancelled while a plugin inventory is the open top inventory.
        if (e.getInventory().getHolder() instanceof Gui) e.setCancelled(true);
    }
}
