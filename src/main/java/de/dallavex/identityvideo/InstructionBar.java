/*
 * Shows the agent's current instruction as up to three text rows. setInstruction hands each string
 * of an Instruction to show, which writes it into its row and collapses the row when the string is
 * null or empty, so the bar only takes space for the parts an instruction carries.
 */
package de.dallavex.identityvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dallavex.identityvideo.sdk.R;

/**
 * Bar over the video that shows the agent's current instruction.
 */
public class InstructionBar extends LinearLayout {

    public InstructionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInstruction(Instruction instruction) {
        show(R.id.text_instruction, instruction.text);
        show(R.id.text_instruction_detailed, instruction.details);
        show(R.id.text_instruction_counter, instruction.counter);
    }

    private void show(int id, String text) {
        // The lookup searches this bar's children, so the inflated layout must contain all three
        // ids; a missing id gives null here and setText throws.
        TextView view = findViewById(id);
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so an instruction built with null details
        // and counter, as the identification screen builds its own, shows only the main text row.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static class Instruction {
        private final String text;
        private final String details;
        private final String counter;

        public Instruction(String text, String details, String counter) {
            this.text = text;
            this.details = details;
            this.counter = counter;
        }
    }
}
