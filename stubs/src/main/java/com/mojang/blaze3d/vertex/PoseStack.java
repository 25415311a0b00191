// Stand-in for com.mojang.blaze3d.vertex.PoseStack, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }
    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    /**
     * Scales only the position matrix; Minecraft's pose stack also adjusts a normal matrix.
     */
    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public Matrix4f pose() { return stack.peek(); }
    public Vector3f transform(float x, float y) { return stack.peek().transformPosition(new Vector3f(x, y, 0.0F)); }
}
