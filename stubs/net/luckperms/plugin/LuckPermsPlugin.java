// Stand-in for the LuckPerms plug-in (its implementation is not served; the API is real): registers
// a LuckPerms with LuckPermsProvider when the server starts. Online players are its loaded users;
// their cached permission data answers the nodes set from the console. Only the members that the
// mod reaches answer; any other throws UnsupportedOperationException.
package net.luckperms.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.MinecraftServer;

public final class LuckPermsPlugin {
    private static final Map<UUID, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();

    private LuckPermsPlugin() {}

    public static void enable(MinecraftServer server) {
        UserManager users = proxy(UserManager.class, args -> {
            UUID uuid = (UUID) args[0];
            return server.getPlayerList().getPlayer(uuid) == null ? null : user(uuid);
        }, "getUser", UUID.class);
        LuckPerms luckPerms = proxy(LuckPerms.class, args -> users, "getUserManager");
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, luckPerms);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register LuckPerms", e);
        }
    }

    public static void setPermission(UUID uuid, String node, boolean value) {
        NODES.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(node, value);
    }

    private static User user(UUID uuid) {
        CachedPermissionData permissions = proxy(CachedPermissionData.class, args ->
                Tristate.of(NODES.getOrDefault(uuid, Map.of()).get((String) args[0])), "checkPermission", String.class);
        CachedDataManager cachedData = proxy(CachedDataManager.class, args -> permissions, "getPermissionData");
        return proxy(User.class, args -> cachedData, "getCachedData");
    }

    /** A proxy of the type whose one member, of that name and those parameters, answers. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Function<Object[], Object> answer, String member, Class<?>... parameters) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> type.getSimpleName() + " (stand-in)";
                };
            }
            if (!method.getName().equals(member) || !Arrays.equals(method.getParameterTypes(), parameters)) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not part of this stand-in");
            }
            return answer.apply(args);
        });
    }
}
