// Stand-in game: starts the stand-in client, loads mods from fabric.mod.json the way Fabric does,
// and plays the host's part of each input read from standard input, one command a line.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;

/** The stand-in game and its command loop. */
public final class Main {
    /** The game's default window, 854x480, at GUI scale 2. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240, GUI_SCALE = 2;

    public final Minecraft minecraft;
    private String said = "";
    private int mouseX, mouseY;

    private Main(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        minecraft = new Minecraft(new Window(GUI_WIDTH, GUI_HEIGHT, GUI_SCALE));
        // the game's own drop callback, which the window has while no screen takes files
        GLFW.glfwSetDropCallback(minecraft.getWindow().handle(), (window, count, names) ->
                said = "the game ignores " + count + " dropped file(s); ");
    }

    // ---- Start ----

    /** Starts the game on a game dir, loads the mods on the classpath and fires CLIENT_STARTED. */
    public static Main boot(Path gameDir) throws Exception {
        Main game = new Main(gameDir);
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(url);
            // Fabric Loader also accepts a mixins entry written as an object with a config field;
            // here each entry must be a plain string, and an object entry makes getAsString throw.
            for (JsonElement config : mod.getAsJsonArray("mixins")) hookMixins(config.getAsString());
            // Fabric runs each mod's main entrypoints before its client ones; here only client
            // entrypoints run, and a mod lacking entrypoints.client makes boot throw.
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance())
                        .onInitializeClient();
            }
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(game.minecraft);
        return game;
    }

    private static JsonObject readJson(URL url) throws Exception {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Hooks each client mixin's @Inject(method = "play", at = @At("HEAD")) handler into SoundEngine.play. */
    private static void hookMixins(String configName) throws Exception {
        JsonObject config = readJson(Main.class.getClassLoader().getResource(configName));
        // Mixin applies a config's mixins array on both sides and its client array on the client;
        // here only the client array is read.
        for (JsonElement name : config.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
            Object instance = emptySubclass(mixin).getConstructor().newInstance();
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Mixin applies every injector in a mixin; here any @Inject that does not name
                // play with its first @At at HEAD is skipped without notice, and each kept handler
                // goes into SoundEngine.play whatever the mixin's @Mixin target is.
                if (inject == null || !Arrays.asList(inject.method()).contains("play")
                        || !"HEAD".equals(inject.at()[0].value())) continue;
                handler.setAccessible(true);
                SoundEngine.injectAtPlayHead((sound, cir) -> {
                    try {
                        handler.invoke(instance, sound, cir);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Mixin handler failed: " + handler, e);
                    }
                });
            }
        }
    }

    /** Mixin can't weave here, so the abstract mixin class gets an empty subclass to hold its handlers. */
    private static Class<?> emptySubclass(Class<?> mixin) throws Exception {
        String superName = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, superName + "$Applied", null, superName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        writer.visitEnd();
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
    }

    // ---- Commands ----

    /** Plays one command's input, runs one client tick and says what the game then has. */
    public String command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        said = "";
        switch (words[0]) {
            case "key" -> {
                int key = GLFW.class.getField("GLFW_KEY_" + words[1]).getInt(null);
                if (minecraft.screen == null) KeyMapping.click(key);
                else minecraft.screen.keyPressed(new KeyEvent(key));
            }
            case "type" -> rest.chars().forEach(c -> { if (minecraft.screen != null) minecraft.screen.charTyped((char) c); });
            case "click" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (minecraft.screen != null) minecraft.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY), false);
            }
            case "scroll" -> {
                if (minecraft.screen != null) minecraft.screen.mouseScrolled(Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            }
            case "resize" -> { if (minecraft.screen != null) minecraft.screen.init(GUI_WIDTH, GUI_HEIGHT); }
            case "drop" -> drop(Arrays.copyOfRange(words, 1, words.length));
            case "music" -> said = "music " + words[1] + ": " + minecraft.getMusicManager()
                    .startPlaying(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse(words[1]))) + "; ";
            case "finish" -> minecraft.getSoundManager().soundEngine.getPlaying().clear();
            case "volume" -> minecraft.options.setSoundSourceVolume(SoundSource.MUSIC, Float.parseFloat(words[1]));
            case "wait" -> {
                for (int ms = Integer.parseInt(words[1]); ms >= 50; ms -= 50) {
                    Thread.sleep(50);
                    tick();
                }
            }
            case "render" -> ImageIO.write(draw().image, "png", new File(rest));
            default -> said = "unknown command: " + words[0] + "; ";
        }
        tick();
        return said + "screen=" + (minecraft.screen == null ? "none" : minecraft.screen.getTitle().getString())
                + " sounds=" + minecraft.getSoundManager().soundEngine.getPlaying().stream()
                        .map(SoundInstance::getIdentifier).map(Identifier::toString).collect(Collectors.toList());
    }

    private void tick() { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft); }

    /** Files dropped from the desktop: handed, as native strings, to the drop callback the window has. */
    private void drop(String[] paths) {
        long window = minecraft.getWindow().handle();
        long callback = GLFW.nglfwSetDropCallback(window, MemoryUtil.NULL);
        GLFW.nglfwSetDropCallback(window, callback);
        if (callback == MemoryUtil.NULL) return;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer names = stack.mallocPointer(paths.length);
            for (String path : paths) names.put(stack.UTF8(path));
            GLFWDropCallback.create(callback).invoke(window, paths.length, names.flip().address());
        }
    }

    /** A frame drawn by the stand-in renderer, with the texts it drew. */
    public record Frame(BufferedImage image, GuiGraphicsExtractor graphics) {}

    /** Draws the open screen at twice the GUI size, the mouse at the last click. */
    public Frame draw() {
        BufferedImage image = new BufferedImage(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, GUI_SCALE);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3C6E3C);
        if (minecraft.screen != null) minecraft.screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return new Frame(image, graphics);
    }

    /**
     * The game's real Main parses a full set of launch options and hands control to the client;
     * here only --gameDir is read (the last one wins, default run), and the thread then runs a
     * standard-input command loop until end of input or quit.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        Main game = boot(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            try {
                System.out.println(game.command(line));
            } catch (Exception e) {
                System.out.println("bad command: " + line + " (" + e + ")");
            }
        }
        GLFW.glfwTerminate();
    }
}
