// Stand-in for Minecraft's InteractionResult: written from this mod's calls, not the real class.
package net.minecraft.world;

/** The outcome of a use/interact call. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    /** Done; {@code swing} says whether the arm swings. */
    record Success(boolean swing) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    /** The item had nothing to do: the block is used as with an empty hand. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
