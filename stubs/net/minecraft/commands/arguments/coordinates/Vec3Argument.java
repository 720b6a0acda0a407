// Stand-in for Minecraft's Vec3Argument: three coordinates, each absolute or relative (~) to the
// source's position, or all three local (^ left, up, forward from where the source faces).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        char[] kinds = new char[3];
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            kinds[i] = reader.canRead() && (reader.peek() == '~' || reader.peek() == '^') ? reader.peek() : ' ';
            if (kinds[i] != ' ') reader.skip();
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String number = reader.getString().substring(start, reader.getCursor());
            if (number.isEmpty() && kinds[i] == ' ') throw new CommandSyntaxException("Expected a coordinate");
            try {
                // Whole numbers are kept as typed; Minecraft's vec3() adds 0.5 to an absolute x or
                // z written without a decimal point.
                values[i] = number.isEmpty() ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Invalid coordinate '" + number + "'");
            }
        }
        boolean local = kinds[0] == '^';
        if ((kinds[1] == '^') != local || (kinds[2] == '^') != local) {
            throw new CommandSyntaxException("Cannot mix world & local coordinates (everything must either use ^ or not)");
        }
        return new Coordinates(kinds, values);
    }

    public record Coordinates(char[] kinds, double[] values) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 origin = source.getPosition();
            if (kinds[0] != '^') {
                return new Vec3(resolve(0, origin.x), resolve(1, origin.y), resolve(2, origin.z));
            }
            Entity entity = source.getEntity();
            // Rotation comes from the source's entity, or 0 without one; Minecraft takes it from
            // the source's own rotation.
            double yaw = Math.toRadians(entity == null ? 0 : entity.getYRot());
            double pitch = Math.toRadians(entity == null ? 0 : entity.getXRot());
            // Facing: yaw 0 looks south (+z), pitch 90 looks down. Up is facing tilted 90° up;
            // left is up × forward.
            double[] forward = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
            double[] up = {-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch)};
            double[] left = {up[1] * forward[2] - up[2] * forward[1], up[2] * forward[0] - up[0] * forward[2],
                    up[0] * forward[1] - up[1] * forward[0]};
            double[] offset = new double[3];
            for (int i = 0; i < 3; i++) offset[i] = left[i] * values[0] + up[i] * values[1] + forward[i] * values[2];
            return new Vec3(origin.x + offset[0], origin.y + offset[1], origin.z + offset[2]);
        }

        private double resolve(int axis, double origin) {
            return kinds[axis] == '~' ? origin + values[axis] : values[axis];
        }
    }
}
