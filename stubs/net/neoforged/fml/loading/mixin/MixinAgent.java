// Stand-in for the mixin part of NeoForge's loader: a java agent that starts the real Mixin
// library (net.fabricmc:sponge-mixin) with the configs that each META-INF/neoforge.mods.toml names,
// and hands every class loaded after it to Mixin's transformer. A mixin that fails to apply stops
// the JVM with its error, since the JVM would otherwise drop the failure silently.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/google/", MixinAgent.class.getPackageName().replace('.', '/') + "/");

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Runs Mixin from a java agent before main; NeoForge applies Mixin through ModLauncher's
     * transforming class loader instead.
     */
    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (URL toml : ModsToml.files()) {
            ModsToml.values(toml, "config").forEach(Mixins::addConfiguration);
        }
        AgentMixinService.startPhases();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        instrumentation.addTransformer(new MixinAgent(AgentMixinService.createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || name == null || SKIPPED.stream().anyMatch(name::startsWith)) return null;
        try {
            String className = name.replace('/', '.');
            byte[] result = transformer.transformClassBytes(className, className, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            System.err.println("Mixin could not be applied to " + name + ":");
            t.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
