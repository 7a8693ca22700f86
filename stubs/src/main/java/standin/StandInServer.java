// Stand-in for a Paper server (not Paper, no world): it registers the recipes that other plug-ins
// would, loads the plug-in that plugin.yml names, and lets one player use it from typed lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static final String LINES = "/COMMAND, click N, shift N, drag, chat TEXT, op, deop, console COMMAND or stop";

    private final Path dir;
    private final Consumer<String> out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    public final Player player;
    public final CommandSender console;

    /** A fresh server in folder dir, whose output (messages, windows, log lines) goes to out. */
    public StandInServer(Path dir, Consumer<String> out) {
        Bukkit.reset();
        this.dir = dir;
        this.out = out;
        player = new Player("Player", out);
        console = message -> out.accept("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        server.registerRecipes(Path.of(args.length > 1 ? args[1] : "stubs/recipes.yml"));
        server.load();
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(run -> {
            Thread thread = new Thread(run, "Server thread");
            thread.setDaemon(true);
            return thread;
        });
        mainThread.scheduleAtFixedRate(Bukkit.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Type " + LINES + ".");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" ", 2);
            // A chat line is fired on this thread, off the main one, as Paper does.
            if (words[0].equals("chat")) server.chat(words.length > 1 ? words[1] : "");
            onMain(() -> server.input(words[0], words.length > 1 ? words[1].trim() : ""));
        }
        System.out.println("Server stopped.");
    }

    /** Runs the job on the main thread after what is already due there, and waits for it. */
    private static void onMain(Runnable job) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Bukkit.getScheduler().runTask(null, () -> {
            try { job.run(); } finally { done.countDown(); }
        });
        done.await();
    }

    private void input(String word, String rest) {
        try {
            switch (word) {
                case "chat", "" -> {}
                case "click", "shift" -> click(Integer.parseInt(rest), word.equals("shift"));
                case "drag" -> drag();
                case "op", "deop" -> {
                    player.setOp(word.equals("op"));
                    out.accept("Player is " + (word.equals("op") ? "" : "no longer ") + "op.");
                }
                case "console" -> command(console, rest.startsWith("/") ? rest.substring(1) : rest);
                default -> {
                    if (word.startsWith("/")) command(player, (word + " " + rest).substring(1));
                    else out.accept("Unknown line. Type " + LINES + ".");
                }
            }
        } catch (NumberFormatException e) {
            out.accept("Not a slot number: " + rest);
        }
    }

    /** Registers the recipes of a YAML file, keyed "namespace:key", as other plug-ins would. */
    public void registerRecipes(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, Map<String, Object>> recipes = new Yaml().load(reader);
            if (recipes != null) recipes.forEach((key, spec) -> Bukkit.addRecipe(recipe(NamespacedKey.fromString(key), spec)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Recipe recipe(NamespacedKey key, Map<String, Object> spec) {
        ItemStack result = item(spec.get("result"));
        switch (String.valueOf(spec.get("type"))) {
            case "shaped" -> {
                ShapedRecipe shaped = new ShapedRecipe(key, result).shape(((List<String>) spec.get("shape")).toArray(String[]::new));
                ((Map<Object, Object>) spec.get("ingredients")).forEach((letter, choice) ->
                        shaped.setIngredient(String.valueOf(letter).charAt(0), choice(choice)));
                return shaped;
            }
            case "shapeless" -> {
                ShapelessRecipe shapeless = new ShapelessRecipe(key, result);
                ((List<Object>) spec.get("ingredients")).forEach(choice -> shapeless.addIngredient(choice(choice)));
                return shapeless;
            }
            case "furnace" -> { return new FurnaceRecipe(key, result, choice(spec.get("input"))); }
            default -> throw new IllegalArgumentException(key + ": type is shaped, shapeless or furnace");
        }
    }

    /** A material is any stack of it; a material with a name is that exact stack. */
    private static RecipeChoice choice(Object spec) {
        return spec instanceof Map ? new RecipeChoice.ExactChoice(item(spec)) : new RecipeChoice.MaterialChoice(material(spec));
    }

    /** MATERIAL, or {material: MATERIAL, name: TEXT, amount: N}. */
    private static ItemStack item(Object spec) {
        if (!(spec instanceof Map<?, ?> map)) return new ItemStack(material(spec));
        ItemStack item = new ItemStack(material(map.get("material")),
                map.get("amount") instanceof Number amount ? amount.intValue() : 1);
        if (map.get("name") != null) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(map.get("name").toString()));
            item.setItemMeta(meta);
        }
        return item;
    }

    private static Material material(Object name) {
        Material material = name == null ? null : Material.matchMaterial(name.toString());
        if (material == null) throw new IllegalArgumentException("Unknown material: " + name);
        return material;
    }

    /** Reads plugin.yml from the classpath, creates its main class, gives it its data folder and commands, and enables it. */
    public JavaPlugin load() throws ReflectiveOperationException, IOException {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        // The main class comes through this class's own loader, unlike Paper, which gives each
        // plug-in its own class loader.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        ConfigurationSection declared = description.getConfigurationSection("commands");
        // Only the command names are registered, and aliases listed in plugin.yml are not, unlike
        // Paper.
        if (declared != null) for (String command : declared.getKeys(false)) commands.put(command, new PluginCommand(command, plugin));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.accept("[" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(dir.resolve("plugins").resolve(name).toFile(), logger, commands);
        // No onLoad call comes first, unlike Paper, which runs it before enabling the plug-in.
        plugin.onEnable();
        return plugin;
    }

    /** "recipe arg1 arg2" from the player or the console. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Only the lowercased name is looked up, so an alias or a name prefixed with the plug-in's
        // name does not match, unlike Paper.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage(Component.text("Unknown command."));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public InventoryClickEvent click(int slot, boolean shift) {
        return fire(open -> new InventoryClickEvent(player, open, slot, shift));
    }

    public InventoryDragEvent drag() { return fire(InventoryDragEvent::new); }

    /** Fires the event made for the player's open window; null when none is open. */
    private <E extends Event> E fire(Function<Inventory, E> make) {
        Inventory open = player.getOpenInventory();
        if (open == null) { out.accept("No window is open."); return null; }
        E event = make.apply(open);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** Fires the line on the calling thread; one that no listener cancels goes to public chat. */
    public AsyncChatEvent chat(String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) out.accept("<" + player.getName() + "> " + text);
        return event;
    }
}
