// Stand-in for Forge's mod loading: finds the mod named in META-INF/mods.toml, constructs it, registers its event subscribers and fires the loading events.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    public static Object loadMods(Path gameDir, Dist dist) {
        try {
            FMLPaths.loadAbsolutePaths(gameDir);
            Bootstrap.m_135870_();
            ((EventBus) MinecraftForge.EVENT_BUS).clear();
            URL modsToml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
            if (modsToml == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            }
            String modId;
            try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(reader).get("mods");
                // Only the first mod in mods.toml is loaded; Forge loads every mod listed.
                modId = mods.get(0).get("modId");
            }
            List<Class<?>> classes = scan(Path.of(modsToml.toURI()).getParent().getParent());
            EventBus modBus = new EventBus();
            new FMLJavaModLoadingContext(modBus);

            Object mod = null;
            for (Class<?> type : classes) {
                Mod annotation = type.getAnnotation(Mod.class);
                if (annotation != null && annotation.value().equals(modId)) {
                    mod = type.getConstructor().newInstance();
                }
            }
            if (mod == null) {
                throw new IllegalStateException("No @Mod class for " + modId);
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
            // Only these registry, attribute and renderer events are fired; Forge's loading also
            // fires common and client setup events, among others.
            modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
            modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
            if (dist == Dist.CLIENT) {
                modBus.post(new EntityRenderersEvent.RegisterRenderers());
            }
            return mod;
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static List<Class<?>> scan(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
            }
        }
        return classes;
    }
}
