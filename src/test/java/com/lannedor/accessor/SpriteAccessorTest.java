/*
 * Checks that two rotation tweens run together on one sprite, through the registered
 * SpriteAccessor and a shared TweenManager, each set only the axis they target.
 */
package com.lannedor.accessor;

import com.lannedor.scene.TestTextures;
import com.lannedor.scene.TextureSprite;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SpriteAccessorTest {

    /** The desk's lids open with tween type 19 (rotation about x); 21 turns about z. */
    @Test
    public void rotationTweensWriteTheAxisTheyRead() {
        Tween.registerAccessor(TextureSprite.class, new SpriteAccessor());
        TextureSprite lid = new TextureSprite(TestTextures.region(10, 10));
        TweenManager tweens = new TweenManager();
        Tween.create(lid, 19, 0.5f).to(225).startIn(tweens);
        Tween.create(lid, 21, 0.5f).to(30).startIn(tweens);
        tweens.update(0.5f);
        tweens.update(0.5f);
        assertEquals(225, lid.getRotationX(), 1e-3);
        // Exact zero: neither tween may write the y rotation.
        assertEquals(0, lid.getRotationY(), 0);
        assertEquals(30, lid.getRotationZ(), 1e-3);
    }
}
