/*
 * Shows a fragment whose icon text comes from the "icon" argument set by newInstance. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package ir.melmeno.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ir.melmeno.app.databinding.FragmentPlaceholderBinding

class PlaceholderFragment : Fragment() {
    private var _binding: FragmentPlaceholderBinding? = null
    /**
     * This throws if it is read before onCreateView or after onDestroyView, because _binding is
     * null at those times.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPlaceholderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing, the icon keeps the text from the layout.
        arguments?.getString(ARG_ICON)?.let { binding.placeholderIcon.text = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the views be freed while the fragment instance itself stays
        // alive.
        _binding = null
    }

    companion object {
        private const val ARG_ICON = "icon"
        fun newInstance(icon: String) = PlaceholderFragment().apply {
            arguments = Bundle().apply { putString(ARG_ICON, icon) }
        }
    }
}
